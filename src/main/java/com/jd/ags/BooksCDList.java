/*
 * Shows a grid of books and CDs that starts from the list passed in the "BookCDData" extra, with a
 * search box that filters by title or description. RefreshData chooses between a locally cached
 * JSON response, used while its sync date has not expired, and a fresh API call. Both paths go
 * through PopulateBCD, which parses the JSON, caches network results with the current date and
 * rebinds the grid through BindBookCD. Tapping a cell opens BooksCDDetails with the item at that
 * cell's position in the adapter's current list.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BooksCDList extends Activity {
	
	Activity activity;
    SharedPreferences SP;
    ResponseParser responseParser;
    EditText mSearchView;
    GridView grid_books_cd;
    WSLAdapter adapter;
    
    BookCDModelSync bcdModel;
    TopBarHandler topbar;
    ArrayList<BookCDModelSync.bookcd> arrBookCD;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_books_cd_list);
        
        try {
            activity = this;
            SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
            // Get the Book/CD list passed in the intent extras
            arrBookCD = (ArrayList<BookCDModelSync.bookcd>) getIntent().getExtras().get("BookCDData");
            
            topbar = new TopBarHandler(this);
            grid_books_cd = (GridView)findViewById(R.id.grid_books_cd);
            
            // Populate the list
            BindBookCD(arrBookCD);
            mSearchView = (EditText) findViewById(R.id.edit_search);
            if (mSearchView != null) {
                mSearchView.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clearing the search builds a fresh adapter over the full arrBookCD list.
                        // Its orig starts unset, so the next search captures the full list again.
                        if (TextUtils.isEmpty(s)) {
                            adapter = new WSLAdapter(activity, arrBookCD);
                            grid_books_cd.setAdapter(adapter);
                        } else {
                            // Filtering runs asynchronously on the current adapter. Each query
                            // starts from orig, not from the previous results, so typing "ab"
                            // after "a" still searches the whole list.
                            adapter.getFilter().filter(s.toString());
                        }
                    }
                    
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void afterTextChanged(Editable s) {}
                });
            }
        } catch (Exception ex) {
            Log.d("", "");
        }
	}
	
    /**
     * Updates cart count
     **/
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the badge reflects items added on the details screen.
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
    
    /**
     * Handles click on Book/CD
     **/
	public void BookCDClick(View v) {
		try {
			// The tag is the row position set in getView, so it indexes the list on screen, which
			// a search may have filtered; a parse or index failure is ignored with no feedback.
			int cellTag = Integer.parseInt(v.getTag().toString());
			Intent bookDetails = new Intent(this, BooksCDDetails.class);
			//Passing "Book/CD" to new activity
			bookDetails.putExtra("Item", adapter.items.get(cellTag));
			startActivity(bookDetails);	
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads book cd list
	 **/
	public void RefreshData() {
		// Call API and Populate Data
		bookcdAPI();
	}
	
	/**
	 * called for getting book and cd's
	 **/
    private void bookcdAPI() {
        String dtSync = SP.getString(Constants.BCD_Sync_Date, "");
        String jsonStrLocal = SP.getString(Constants.BCD_Data, "");
        
        // The cache is used only when both stored strings are non-empty and
        // CommonUtils.isDateExpired reports that the stored date is still current. Otherwise the
        // data is fetched again.
        if(dtSync.length() > 0 && jsonStrLocal.length() > 0 && !CommonUtils.isDateExpired(dtSync)) {
			// saveData is false, so the stored date is not renewed, and the cache's age keeps
			// counting from the last network fetch.
			PopulateBCD(jsonStrLocal, false);
		} else {
			ApiCallAsyncTask apiAsyncTask = new BookCDModelSync().GetBOOKCDCallAsyncTask(activity);
			apiAsyncTask.setProgressBarCancellable(false);
			apiAsyncTask.setProgressBarMessage("Please wait...");
			apiAsyncTask.setApiCallAsyncTaskDelegate(new bookcdApiResult());
		    apiAsyncTask.execute();
		}
    }
    
    /**
     * API callback
     **/
	private class bookcdApiResult implements ApiCallAsyncTaskDelegate {

	    public void onApiCancelled() {}   
		public void apiCallResult(ApiResponseModel apiResponseModel) {
			// Network responses pass saveData true so they replace the cache.
			PopulateBCD(apiResponseModel.getResponseData(),true); 
		}	
	}
	
	/**
	 * A null model or a success value other than 1 leaves the grid as it is, with no message.
	 * Parse errors are logged only.
	 */
	public void PopulateBCD(String jsonStr,boolean saveData) {
        try {
        	responseParser = new ResponseParser(activity);
			bcdModel = responseParser.BookCDResponse(jsonStr);
			if (bcdModel == null) {return;}
			
			if (bcdModel.success == 1) {
				// Save Data if new
				if(saveData == true) {
		        	SharedPreferences.Editor obj = SP.edit();
		        	// Save sync Date
		        	obj.putString(Constants.BCD_Sync_Date, CommonUtils.getDateInFormat());
		        	// Save Sync Data
		        	obj.putString(Constants.BCD_Data, jsonStr);
		        	// The date and the JSON are written in one commit, so the cache check above
		        	// sees either both or neither.
		        	obj.commit();
				}
				
				// Show Loaded Book/CD
				BindBookCD(bcdModel.book_cd_list);
			}
        } catch (Exception ex) {
            Log.d("", "");
        }
	}
	
	/**
	 * Populate the Book/CD grid
	 **/
	public void BindBookCD(ArrayList<BookCDModelSync.bookcd> bcdList) {
		try {
			// Replaces arrBookCD too, so BookCDClick and the cleared search use the latest
			// list.
			arrBookCD = bcdList;
    		// A new adapter resets the search state, since its orig is unset until the next
    		// filter.
    		adapter = new WSLAdapter(BooksCDList.this, this.arrBookCD);
            grid_books_cd.setAdapter(adapter);
		} catch (Exception ex) {
			Log.d("","");
		}
	}
	
	// Adapter Class
	public class WSLAdapter extends BaseAdapter implements Filterable {
		Context context;
		/**
		 * items is the list on screen; orig is the unfiltered list captured on the first filter
		 * call.
		 */
		ArrayList<BookCDModelSync.bookcd> items, orig;
		
		/**
		 * Holds the caller's list by reference, with no copy made.
		 */
		public WSLAdapter(Context context, ArrayList<BookCDModelSync.bookcd> results) {
			this.context = context;
			this.items = results;
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * These two methods carry no data. Clicks resolve through the position stored in the cell
		 * button's tag and through items.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				ViewHolder holder;			
				if (v != null) {
					holder = (ViewHolder) v.getTag();
				} else {
					LayoutInflater vi = LayoutInflater.from(context);
					// Inflated without a parent. Recycled views reuse the ViewHolder stored in
					// their tag.
					v = vi.inflate(R.layout.row_bookslist, null);					
					holder = new ViewHolder();
					v.setTag(holder);
					
					holder.row_books_cd_image = (ImageView) v.findViewById(R.id.row_books_cd_image);
					holder.row_books_cd_name = (TextView) v.findViewById(R.id.row_books_cd_name);
					holder.row_books_cd_price = (TextView) v.findViewById(R.id.row_books_cd_price);	
					holder.row_books_cd_cell = (Button) v.findViewById(R.id.btn_cell_bookCD);
				}
				
				// Set on every bind, recycled rows included, so the tag always matches the
				// position currently shown.
				holder.row_books_cd_cell.setTag(position);
				BookCDModelSync.bookcd obj = items.get(position);
				
				holder.row_books_cd_name.setText(obj.product_title);
				// No space is added here, so an amount of 250 shows as "<Rs>250".
				holder.row_books_cd_price.setText(getResources().getString(R.string.Rs) + obj.amount);
				String ImgURL = CommonUtils.GetValidURL(obj.productimages_name);
	            
				NetworkUtils.isNetworkAvailable(context);
	            // Load Image via url
				Picasso.get().load(ImgURL).into(holder.row_books_cd_image);
				
			} catch (Exception ex) {
				Log.d("Exception=", ex.getMessage() + "");
			} catch (OutOfMemoryError oom) {
				Log.d("OOM", oom.getMessage() + "");
			}
			return v;
		}
		
		class ViewHolder {
			ImageView row_books_cd_image;
			TextView row_books_cd_name, row_books_cd_price;
			Button row_books_cd_cell;
		}
		
		public Filter getFilter() {
	        return new Filter() {

	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	                // Runs on the UI thread. It swaps in the filtered list and redraws the grid.
	                items = (ArrayList<BookCDModelSync.bookcd>) results.values;

	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                FilterResults results = new FilterResults();
	                ArrayList<BookCDModelSync.bookcd> filteredArrayNames = new ArrayList<BookCDModelSync.bookcd>();
	                
	                // The unfiltered list is captured on the first filter call, and every later
	                // query filters from it.
	                if (orig == null) {
	                    orig = items;
	                }
	                
	                if (constraint != null) {
	                    // We implement here the filter logic
	                    if (orig == null || orig.size() <= 0) {
	                        // Nothing to filter, an empty list is returned
	                    } else {
	                        // We perform filtering operation
	                        for (BookCDModelSync.bookcd obj : orig) {
	                            // Case-insensitive substring match on either the title or the
	                            // short description. For example, "yoga" matches a title of "Yoga
	                            // Basics".
	                            if (obj.product_title.toLowerCase().contains(constraint.toString().toLowerCase()) || obj.product_shortdescription.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                                filteredArrayNames.add(obj);
	                            }
	                        }
	                    }
	                    results.values = filteredArrayNames;
	                }
	                return results;

	            }
	        };
		}
	}
}
