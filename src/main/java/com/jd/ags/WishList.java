/*
 * Shows the wish list kept in the local "WishMaster" table in a ListView, or a message in its
 * place when the list is empty. onCreate loads the rows into arrWish through DBHelper, and
 * PopulateList binds a new WishAdapter to them. The adapter draws each row as a workshop or a
 * book, depending on isBook. The Remove button deletes the row by its cart id, reloads arrWish and
 * calls PopulateList again. Move-to-cart builds a request and a cart record from the row and
 * passes both, with the row id, to the book or workshop add-to-cart API.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.AddBookToCartAPI;
import com.jd.ags.model.AddBookToCartModel;
import com.jd.ags.model.AddWSToCartAPI;
import com.jd.ags.model.AddWSToCartModel;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.ShoppingListModel;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WishList extends Activity {
    TextView txt_emptycart;
    ListView list_wish;
    ArrayList<ShoppingListModel> arrWish;
    /**
     * This is the pattern used by GetUTCdatetimeAsString: the year down to the seconds with no
     * separators, so every result is 14 digits long.
     */
    static final String DATEFORMAT = "yyyyMMddHHmmss";
    /**
     * This is the "AppDelegate" preferences file. Here it is read only for signup_login_id, which
     * is copied into cart records when a row moves to the cart.
     */
    SharedPreferences SP;
    /**
     * Kept so the click listeners inside the adapter can give the add-to-cart API objects this
     * activity.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wish_list);
        // A failure anywhere in setup is caught here, which leaves the screen with whatever views
        // were bound before it.
        try {
            activity = WishList.this;
            SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
            txt_emptycart = (TextView) findViewById(R.id.txt_emptycart);
            list_wish = (ListView) findViewById(R.id.list_shopping);
            DBHelper dbHelper = new DBHelper(this);
            // The result may be null or empty, and PopulateList handles both by showing
            // txt_emptycart.
            arrWish = dbHelper.GetShoppingList("WishMaster");
            PopulateList();
        }
        catch(Exception e)
        {
            Log.d("","");
        }
    }

    /**
     * Runs once on create and again after each removal. The list is shown only when arrWish holds
     * at least one row; otherwise the list is hidden and the empty-cart text is shown.
     */
    public void PopulateList() {
        if (arrWish != null && arrWish.size() > 0) {
            WishAdapter wadapt = new WishAdapter(this, arrWish);
            list_wish.setAdapter(wadapt);
            list_wish.setDividerHeight(20);
            txt_emptycart.setVisibility(View.GONE);
            list_wish.setVisibility(View.VISIBLE);
        } else {
            txt_emptycart.setVisibility(View.VISIBLE);
            list_wish.setVisibility(View.GONE);
        }

    }

    /**
     * Formats the current moment in UTC with DATEFORMAT. A new formatter is made on each call, so
     * no formatter instance is shared between callers.
     */
    public static String GetUTCdatetimeAsString() {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * getCount uses items, but getView reads the outer arrWish by position, so the two must
     * refer to the same list. PopulateList keeps them the same by building a new adapter from
     * arrWish.
     */
    public class WishAdapter extends BaseAdapter {
        /**
         * Holds the cart id of the row bound most recently, not of any particular row.
         */
        String cartID = "";
        Context context;
        ArrayList<ShoppingListModel> items;
        private LayoutInflater inflater = null;

        public WishAdapter(Activity a, ArrayList<ShoppingListModel> w) {
            context = a;
            items = w;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the ShoppingListModel at that position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view already carries its Holder in the tag set when it was first
            // inflated. A new view is inflated and its child views are looked up once.
            View vi = convertView;
            // Only binding is inside this try. The click listeners run later and outside it.
            try {
                Holder holder;

                if (convertView != null) {
                    holder = (Holder) vi.getTag();
                } else {
                    vi = inflater.inflate(R.layout.list_item_wishlist, parent, false);
                    holder = new Holder();

                    vi.setTag(holder);
                    holder.img_bookcd = (ImageView) vi.findViewById(R.id.img_shop_bookcd);
                    holder.txtName = (TextView) vi.findViewById(R.id.row_shop_name);
                    holder.txtDate = (TextView) vi.findViewById(R.id.row_shop_date);
                    holder.img_WSL = (ImageView) vi.findViewById(R.id.img_shop_workshop);
                    holder.txtAmt = (TextView) vi.findViewById(R.id.row_shop_amt);
                    holder.btn_Remove = (Button) vi.findViewById(R.id.btn_shop_remove);
                    holder.btn_Movetocart = (Button) vi.findViewById(R.id.btn_shop_movetowishlist);

                }

                // Workshop rows show the date range and the workshop image and hide the book
                // image.
                if (!arrWish.get(position).isBook) {
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.img_bookcd.setVisibility(View.GONE);

                    holder.img_bookcd.setVisibility(View.GONE);
                    // Workshop cart, set POJO from cart when POJO has isBook = false
                    GetCartModel.CartModel wCart = arrWish.get(position).book_ws;
                    holder.txtName.setText(wCart.cart_details_item_name);
                    if (wCart.cart_details_days != null && wCart.cart_details_days.matches("\\d+")) {
                        Integer.parseInt(wCart.cart_details_days);
                    }

                    // A start date that is null, empty or the text "null" shows "---". Otherwise
                    // the row shows "start to end", for example start A and end B gives "A to B".
                    if (wCart.cart_details_start_date != null && !wCart.cart_details_start_date.equalsIgnoreCase("")
                            && !wCart.cart_details_start_date.equalsIgnoreCase("null")) {
                        holder.txtDate.setText(wCart.cart_details_start_date + " to " + wCart.cart_details_end_date);
                    } else {
                        holder.txtDate.setText("---");
                    }
                    holder.img_WSL.setVisibility(View.VISIBLE);
                    // The workshop image uses fit(), which scales it to the ImageView bounds. The
                    // raw URL is loaded without GetValidURL.
                    Picasso.get().load(wCart.cart_details_item_image_url).fit().into(holder.img_WSL);
                    // The amount is prefixed with the currency string resource R.string.Rs.
                    holder.txtAmt.setText(getResources().getString(R.string.Rs) + wCart.cart_details_item_amount);
                    cartID = wCart.cart_details_id;
                } else {
                    // Book rows hide the date and the workshop image and show the book image.
                    holder.txtDate.setVisibility(View.GONE);
                    holder.img_bookcd.setVisibility(View.VISIBLE);
                    GetCartModel.CartModel bCart = arrWish.get(position).book_ws;
                    holder.txtName.setText(bCart.cart_details_item_name);
                    holder.txtAmt.setText(getResources().getString(R.string.Rs) + bCart.cart_details_item_amount);
                    holder.img_WSL.setVisibility(View.GONE);
                    // Unlike the workshop branch, the book URL passes through
                    // CommonUtils.GetValidURL before Picasso loads it.
                    String imgUrl = CommonUtils.GetValidURL(bCart.cart_details_item_image_url);
                    NetworkUtils.isNetworkAvailable(context);
                    Picasso.get().load(imgUrl).into(holder.img_bookcd);
                    cartID = bCart.cart_details_id;
                }

                // Keep this row's id; the adapter field is overwritten by every bound row
                final String rowCartID = cartID;

                // The listener is set again on every bind, so a recycled view never keeps the
                // previous row's id.
                holder.btn_Remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // After the delete, arrWish is replaced by a fresh read and PopulateList
                        // builds a new adapter. Removing the last row switches the screen to the
                        // empty message.
                        DBHelper dbHelper = new DBHelper(WishList.this);
                        dbHelper.DeleteShopItem(rowCartID, "WishMaster");
                        arrWish = dbHelper.GetShoppingList("WishMaster");
                        PopulateList();
                    }
                });

                holder.btn_Movetocart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured at bind time, and the row is looked up in the
                        // current arrWish when the button is clicked.
                        ShoppingListModel shoppingmodel = arrWish.get(position);
                        if (shoppingmodel.isBook) {
                            AddBookToCartModel requestModel = new AddBookToCartModel();
                            requestModel.id = shoppingmodel.book_ws.cart_details_item_id;
                            requestModel.name = shoppingmodel.book_ws.cart_details_item_name;
                            requestModel.qty = "1";
                            // The book price is parsed as a whole number from the stored amount,
                            // and shipping is fixed at zero.
                            requestModel.price = Integer.parseInt(shoppingmodel.book_ws.cart_details_item_amount);
                            requestModel.shipping_price = 0;
                            AddBookToCartAPI api = new AddBookToCartAPI(activity);
                            // This cart record goes to the API alongside the request. It carries
                            // the user id from SP and the type "Book", and rowCartID identifies
                            // the wish-list entry.
                            GetCartModel.CartModel book_ws = new GetCartModel.CartModel();
                            book_ws.cart_details_item_id = shoppingmodel.book_ws.cart_details_item_id;
                            book_ws.signup_login_id = SP.getString("signup_login_id", "");
                            book_ws.cart_details_item_name = shoppingmodel.book_ws.cart_details_item_name;
                            book_ws.cart_details_item_amount = "" + shoppingmodel.book_ws.cart_details_item_amount;
                            book_ws.cart_details_item_type = "Book";
                            book_ws.cart_details_item_description = shoppingmodel.book_ws.cart_details_item_description;
                            book_ws.cart_details_item_image_url = shoppingmodel.book_ws.cart_details_item_image_url;
                            api.AddTocart(requestModel, book_ws, rowCartID);
                        } else {
                            AddWSToCartModel requestModel = new AddWSToCartModel();
                            requestModel.id = shoppingmodel.book_ws.cart_details_item_id;
                            requestModel.name = shoppingmodel.book_ws.cart_details_item_name;
                            requestModel.qty = "1";
                            // A fee saved with a decimal part is cut at its dot, as AddToBagClick does.
                            String price = shoppingmodel.book_ws.cart_details_item_amount.split("\\.")[0];
                            // For example, a stored fee of "1500.50" splits to "1500", which
                            // parses to 1500.
                            requestModel.price = Integer.parseInt(price);
                            AddWSToCartAPI api = new AddWSToCartAPI(activity);
                            GetCartModel.CartModel book_ws = new GetCartModel.CartModel();
                            book_ws.cart_details_item_id = shoppingmodel.book_ws.cart_details_item_id;
                            book_ws.signup_login_id = SP.getString("signup_login_id", "");
                            book_ws.cart_details_item_name = shoppingmodel.book_ws.cart_details_item_name;
                            // The workshop record stores the cut price, so "1500.50" is saved as
                            // "1500". The book branch copies the amount as stored.
                            book_ws.cart_details_item_amount = "" + price;
                            book_ws.cart_details_item_type = "Workshop";
                            book_ws.cart_details_item_description = shoppingmodel.book_ws.cart_details_item_description;
                            // Besides the fields the book branch copies, the workshop record also
                            // carries the address, the start and end dates, the days, the duration
                            // and the contact.
                            book_ws.cart_details_address = shoppingmodel.book_ws.cart_details_address;
                            book_ws.cart_details_start_date = shoppingmodel.book_ws.cart_details_start_date;
                            book_ws.cart_details_end_date = shoppingmodel.book_ws.cart_details_end_date;
                            book_ws.cart_details_days = shoppingmodel.book_ws.cart_details_days;
                            book_ws.cart_details_duration = shoppingmodel.book_ws.cart_details_duration;
                            book_ws.cart_details_contact = shoppingmodel.book_ws.cart_details_contact;
                            book_ws.cart_details_item_image_url = shoppingmodel.book_ws.cart_details_item_image_url;
                            api.AddTocart(requestModel,book_ws, rowCartID);
                        }
                    }
                });
            } catch (Exception ex) {
                Log.d("Error=", "" + ex.getMessage());
            }

            return vi;
        }


        /**
         * Holds the child views of one row layout. They are looked up once per inflated view and
         * kept in that view's tag.
         */
        public class Holder {
            TextView txtName;
            TextView txtDate;
            TextView txtAmt;
            ImageView img_bookcd;
            ImageView img_WSL;
            Button btn_Remove;
            Button btn_Movetocart;
        }

    }

    /**
     * Takes a View parameter, matching a click handler named in the layout, and closes the
     * activity.
     */
    public void CloseClick(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
