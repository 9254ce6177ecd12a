/*
 * Shows a list of workshops passed in by the launching intent, with a search box that filters it
 * and a WebView loading a bundled HTML page. A BaseAdapter renders each row, and its Filter
 * matches a query against six text fields while keeping the unfiltered list. The ListView is given
 * a fixed height of 250dp per row plus dividers and padding. RefreshData reuses workshop JSON
 * cached in shared preferences until its sync date expires; otherwise it runs an async API call
 * whose response is parsed, saved and bound. Each row's button tag holds its position, which opens
 * the details screen.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkshopList extends Activity {
    WebView webview;
    EditText mSearchView;
    TopBarHandler topbar;
    Activity activity;
    ListView list_workshop;
    /**
     * The "AppDelegate" preferences hold the cached workshop response under "WS_Data" and the date
     * it was saved under "WS_Sync_Date".
     */
    SharedPreferences SP;
    ResponseParser responseParser;
    WorkshopModelSync wsModel;
    WorkshopAdapter adapter;
    /**
     * The full, unfiltered list; clearing the search rebinds from it.
     */
    ArrayList<WorkshopModelSync.workshop> arrWorkShops;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_list);
        activity = this;
        topbar = new TopBarHandler(this);

        SP = getSharedPreferences("AppDelegate", Context.MODE_PRIVATE);
        list_workshop = findViewById(R.id.list_workshop);

        // Requires the launching intent to carry the workshop list under "WSData"; the cast is
        // unchecked.
        arrWorkShops = (ArrayList) getIntent().getExtras().get("WSData");

        // Binding before the search listener is attached means an adapter exists when the first
        // text change filters it.
        BindWorkshop(arrWorkShops);


        mSearchView = findViewById(R.id.edit_search);
        if (mSearchView != null) {
            mSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the search builds a fresh adapter over the full list, which also
                    // drops the old adapter's saved original list.
                    if (TextUtils.isEmpty(s)) {
                        adapter = new WorkshopAdapter(WorkshopList.this, arrWorkShops);
                        list_workshop.setAdapter(adapter);
                        setListViewHeightBasedOnItems(list_workshop);
                    } else {
                        // Filter.filter runs performFiltering off the UI thread and then delivers
                        // publishResults on the UI thread.
                        adapter.getFilter().filter(s.toString());
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        webview = findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/WSDetails/ws_details.html");
        webview.clearCache(true);
        webview.clearHistory();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    }

    /**
     * Resume of App Called
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the cart count each time the screen returns to the foreground.
        CommonUtils.UpdateCartCount(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    static final String DATEFORMAT1 = "yyyy-MM-dd";
    static final String DATEFORMAT2 = "dd-MMM-yyyy";

    /**
     * Only a leading year-month-day part must parse; trailing text such as a time is ignored. The
     * output month abbreviation follows the default locale.
     */
    public static String GetFormattedDateAsString(String strDate) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT1);
        try {
            d = sdf.parse(strDate);
        } catch (Exception e) {
            Log.d("", "");
            // Not a year-month-day date: shown as given (a missing one as blank) rather than as today's date.
            return strDate != null ? strDate : "";
        }

        return new SimpleDateFormat(DATEFORMAT2).format(d);
    }

    public void WorkshopListDetails(View view) {
        // Any failure, such as a missing tag or an out-of-range index, is logged and no screen
        // opens.
        try {
            int index = Integer.parseInt("" + view.getTag().toString());
            Intent intent = new Intent(this, WorkshopDetails.class);
            // The tag is the row position in the list on screen, which a search may have filtered.
            intent.putExtra("Item", adapter.workshops.get(index));
            startActivity(intent);
        } catch (Exception e) {
            Log.d("", "");
        }

    }

    /**
     * workshops is the list currently shown, replaced by each filter result; orig keeps the list
     * as it was before the first filter.
     */
    public class WorkshopAdapter extends BaseAdapter implements Filterable {

        Context context;
        ArrayList<WorkshopModelSync.workshop> workshops;
        private LayoutInflater inflater = null;

        /**
         * Set on the first filter run and reused, so each query searches the full list rather than
         * the previous results.
         */
        ArrayList<WorkshopModelSync.workshop> orig;

        public WorkshopAdapter(Activity activity, ArrayList<WorkshopModelSync.workshop> wsArray) {
            this.context = activity;
            workshops = wsArray;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return workshops.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the workshop; callers read workshops directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        public class Holder {
            TextView txtLocation;
            TextView txtDate;
            ImageView img_WS;
            Button btn_WS;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are looked up once per inflated row and kept in the tag, so recycled rows
            // reuse them.
            Holder holder = null;
            try {
                if (convertView != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.list_item_workshop, parent, false);
                    holder = new Holder();
                    convertView.setTag(holder);
                    holder.txtLocation = (TextView) convertView.findViewById(R.id.txt_wslocation);
                    holder.txtDate = (TextView) convertView.findViewById(R.id.txt_wsdate);
                    holder.img_WS = convertView.findViewById(R.id.workshopImg);

                    holder.btn_WS = convertView.findViewById(R.id.btnWS);
                }


                // Position stored as text for WorkshopListDetails to parse back.
                holder.btn_WS.setTag("" + position);
                // The type suffix is added only when the first new_info entry's type contains
                // "Online" (case-sensitive), so location "Hall A" with type "Online Live" shows
                // "Hall A(Online Live)".
                if (workshops.get(position).new_info != null && !workshops.get(position).new_info.isEmpty() && workshops.get(position).new_info.get(0).workshop_type.contains("Online"))
                    holder.txtLocation.setText(workshops.get(position).workshop_location + "(" + workshops.get(position).new_info.get(0).workshop_type + ")");
                else
                    holder.txtLocation.setText(workshops.get(position).workshop_location);
                holder.txtDate.setText(GetFormattedDateAsString(workshops.get(position).workshop_fromdate) + " to " + GetFormattedDateAsString(workshops.get(position).workshop_todate));
                // Picasso loads asynchronously into the recycled ImageView, replacing any earlier
                // request for that view.
                Picasso.get().load(CommonUtils.GetValidURL(workshops.get(position).workshop_image)).into(holder.img_WS);


            } catch (Exception ex) {
                // A failure leaves the row partly filled, and it is still returned.
                Log.d("Error=", "" + ex.getMessage());
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Only the shown list is replaced; orig keeps the full one for later queries.
                    workshops = (ArrayList<WorkshopModelSync.workshop>) results.values;
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<WorkshopModelSync.workshop> FilteredArrList = new ArrayList<WorkshopModelSync.workshop>();

                    // Keep the unfiltered list the first time a filter runs
                    if (orig == null) {
                        // Filter results are new lists rather than edits to this one, so this
                        // snapshot stays complete.
                        orig = workshops;

                    }

                    // A null constraint leaves the result values unset
                    if (constraint != null) {
                        // Matching is a case-insensitive substring test: query "hall" keeps a
                        // workshop whose location is "Main Hall" or whose details mention "hall".
                        String query = constraint.toString().toLowerCase();
                        if (orig != null && orig.size() > 0) {

                            for (WorkshopModelSync.workshop g : orig) {

                                if (g.workshop_location.toLowerCase().contains(query) ||
                                        g.workshop_address.toLowerCase().contains(query) ||
                                        g.workshop_fromdate.toLowerCase().contains(query) ||
                                        g.workshop_todate.toLowerCase().contains(query) ||
                                        g.duration.toLowerCase().contains(query) ||
                                        g.workshop_details.toLowerCase().contains(query))
                                    FilteredArrList.add(g);
                            }
                        }
                        // set the Filtered result to return
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
    }

    /**
     * Gives the list an explicit height so it can sit inside a scrolling parent. Each row counts
     * as a fixed 250dp whatever its content. Example: 3 rows at density 2.625 truncate to 656 px
     * each, giving 1968 px. With a 20 px divider (2 × 20 = 40) and no padding, the height is 2008
     * px. With zero rows the divider term is negative, giving padding minus one divider height.
     */
    public static boolean setListViewHeightBasedOnItems(ListView pListView) {

        ListAdapter listAdapter = pListView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = 0;
            try {
                numberOfItems = listAdapter.getCount();

                // Get total height of all items.
                int totalItemsHeight = 0;
                for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                    // The cast truncates on every step, so fractions are lost per row, not once.
                    totalItemsHeight = (int) (totalItemsHeight + pListView.getResources().getDisplayMetrics().density * 250.0F);
                }

                // Get total height of all item dividers.
                int totalDividersHeight = pListView.getDividerHeight() *
                        (numberOfItems - 1);

                // Get padding
                int totalPadding = pListView.getPaddingTop() + pListView.getPaddingBottom();

                // Set list height.
                ViewGroup.LayoutParams params = pListView.getLayoutParams();
                params.height = totalItemsHeight + totalDividersHeight + totalPadding;
                pListView.setLayoutParams(params);
                pListView.requestLayout();

            } catch (Exception e) {
                Log.d("", "");
            }

            // Returns true whenever an adapter exists, even if measuring threw.
            return true;

        } else {
            return false;
        }
    }


    public void RefreshData() {
        workshopAPI();
    }

    private void workshopAPI() {
        try {
            String wSyncDate = SP.getString("WS_Sync_Date", "");
            String wsData = SP.getString("WS_Data", "");
            // Cached data is used only when both keys are non-empty and CommonUtils.isDateExpired
            // judges the saved date still current.
            if (wSyncDate.length() > 0 && wsData.length() > 0 && !CommonUtils.isDateExpired(wSyncDate)) {
                // false keeps the cache and its sync date unchanged, so reuse does not extend the
                // cache's life.
                PopulateWS(wsData, false);
            } else {
                ApiCallAsyncTask apiCallAsyncTask = new WorkshopModelSync().GetWorkshopCallAsyncTask(activity);
                // The progress dialog cannot be cancelled; the response arrives in
                // workshopApiResult.
                apiCallAsyncTask.setProgressBarCancellable(false);
                apiCallAsyncTask.setProgressBarMessage("Please wait...");
                apiCallAsyncTask.setApiCallAsyncTaskDelegate(new workshopApiResult());
                apiCallAsyncTask.execute();
            }
        } catch (Exception e) {
            Log.d("", "");
        }
    }

    public void PopulateWS(String response, boolean bSave) {
        try {
            responseParser = new ResponseParser(activity);
            wsModel = responseParser.WorkshopResponse(response);
            // An unparseable response leaves the current list as it is.
            if (wsModel == null)
                return;
            // Only success equal to 1 is saved and shown; any other value changes nothing.
            if (wsModel.success == 1) {
                if (bSave) {
                    SharedPreferences.Editor editor = SP.edit();
                    // Stored in the format that isDateExpired later reads to decide on reuse.
                    editor.putString("WS_Sync_Date", CommonUtils.getDateInFormat());
                    editor.putString("WS_Data", response);
                    // commit writes synchronously, so the cache is on disk before binding.
                    editor.commit();
                }
                BindWorkshop(wsModel.workshop_list);
            }

        } catch (Exception e) {
            Log.d("", "");
        }
    }

    public void BindWorkshop(ArrayList<WorkshopModelSync.workshop> wsArray) {
        try {
            // A new adapter discards any active filter result, though the search box keeps its
            // text.
            arrWorkShops = wsArray;
            adapter = new WorkshopAdapter(WorkshopList.this, arrWorkShops);
            list_workshop.setAdapter(adapter);
            // Set before measuring, because setListViewHeightBasedOnItems reads the divider
            // height.
            list_workshop.setDividerHeight(20);
            setListViewHeightBasedOnItems(list_workshop);
        } catch (Exception e) {
            Log.d("", "");
        }

    }


    /**
     * Cancelling the call does nothing, so the list keeps its current data.
     */
    private class workshopApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void onApiCancelled() {
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // true caches this fresh response along with today's sync date.
            PopulateWS(apiResponseModel.getResponseData(), true);

        }
    }


}
