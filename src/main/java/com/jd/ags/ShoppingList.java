/*
 * Shows the cart stored in the local CartMaster table, lets the user remove an item or move it to
 * the wishlist, and starts payment for the whole cart. onCreate loads the rows through DBHelper,
 * and PopulateList fills the labels and the list. PopulateList also stores the sum in carttotal,
 * which PlaceOrderClicked later sends as the amount. Remove and move both go through
 * removecartApi, which leaves the item to move in MainmoveModel. Its callback reads that field,
 * then deletes the row locally and rebuilds the list from the table.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.RemoveCartModel;
import com.jd.ags.model.ShoppingListModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.payment.WebViewActivityNew;
import com.jd.ags.payment.utility.ServiceUtility;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ShoppingList extends Activity {

	SharedPreferences SP;
	ResponseParser responseParser;
	DBHelper DB;
	Activity activity;
	ListView list_shopping;
	ArrayList<ShoppingListModel> arrCart;
	TextView txtItemCount, txtTotalAmount, txt_emptycart;
	Button btnPlaceOrder;
	static final String DATEFORMAT = "yyyyMMddHHmmss";

	/**
	 * Sum of item amounts from the last PopulateList run; it stays 0 until the cart has at least
	 * one entry.
	 */
	float carttotal = 0;
	/**
	 * Null means a plain removal; non-null means the item is being moved and must be inserted into
	 * WishMaster once the server confirms. removecartApi sets it before the request starts.
	 */
	GetCartModel.CartModel MainmoveModel;// local ws model to remove from
											// cart

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);

		try {
			activity = this;

			DB = new DBHelper(activity);
			SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);

			txtItemCount = (TextView) findViewById(R.id.txt_shop_itemcount);
			txtTotalAmount = (TextView) findViewById(R.id.txt_shop_totalprice);
			txt_emptycart = (TextView) findViewById(R.id.txt_emptycart);
			list_shopping = (ListView) findViewById(R.id.list_shopping);
			btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);

			// Getting data from DB only.
			arrCart = new DBHelper(activity).GetShoppingList("CartMaster");

			// Must run before the order button can be used, since it sets carttotal.
			PopulateList();

		} catch (Exception ex) {
			Log.d("", "");
		}

	}

	/**
	 * Fetches the cart from the server; cartApiResult stores the items in CartMaster and redraws
	 * the list.
	 */
	private void cartApi() {

		ApiCallAsyncTask cartApiCallAsyncTask = new GetCartModel()
				.GatCartModelAsyncTask(activity);
		cartApiCallAsyncTask.setProgressBarCancellable(false);
		cartApiCallAsyncTask.setProgressBarMessage("Please wait...");
		cartApiCallAsyncTask.setApiCallAsyncTaskDelegate(new cartApiResult());
		cartApiCallAsyncTask.execute();

	}

	public void MyWishListClick(View v) {
		Intent intWL = new Intent(ShoppingList.this, WishList.class);
		startActivity(intWL);
		// Finishing here means pressing back from the wishlist does not return to this screen.
		finish();
	}

	/**
	 * Formats the current time in UTC as 14 digits, year first down to seconds, for use in the
	 * order id.
	 */
	public static String GetUTCdatetimeAsString() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());

		return utcTime;
	}

	/**
	 * Builds the payment request for the whole cart and opens WebViewActivityNew with request code
	 * 101; onActivityResult closes this screen when that screen answers with result 101.
	 */
	public void PlaceOrderClicked(View v) {

		try {
			Intent intent = new Intent(ShoppingList.this,
					WebViewActivityNew.class);
			intent.putExtra("access_code",
					ServiceUtility.chkNull(Constants.access_code)
							.toString().trim());
			intent.putExtra("merchant_id",
					ServiceUtility.chkNull(Constants.merchant_id)
							.toString().trim());
			Integer randomNumber = ServiceUtility.randInt(1, 999);
			// The order id is the UTC timestamp, a hyphen and the random number, e.g. the 14-digit
			// stamp followed by "-37".
			intent.putExtra("order_id",
					ServiceUtility.chkNull(GetUTCdatetimeAsString() + "-" + randomNumber).toString().trim());
			
			intent.putExtra("currency", ServiceUtility.chkNull("INR")
					.toString().trim());
			// The amount is the float's string form, so a total of 250 is sent as "250.0".
			intent.putExtra("amount", ServiceUtility.chkNull("" + carttotal)
					.toString().trim());
            // The suffix packs the user id and every cart row id, e.g. user "42" with rows "7" and
            // "9" gives "42/7-9-", trimmed below to "42/7-9"; a row whose model throws is left
            // out.
            String orderIDSuffix = SP.getString("signup_login_id", "") +"/";
			for (int i = 0; i < arrCart.size(); i++) {
				try {
					orderIDSuffix += arrCart.get(i).book_ws.cart_details_id + "-";
				} catch (Exception ex) {
					Log.d("", "");
				}
			}

			// Drops the trailing "-", or the "/" when no row id was added.
			orderIDSuffix =orderIDSuffix.substring(0, orderIDSuffix.length()-1);


			// Both URL templates take the suffix as their only format argument.
			String redirectURL = String.format(Constants.redirect_URL, orderIDSuffix);
			String cancelRedirectURL = String.format(Constants.cancel_URL, orderIDSuffix);


			intent.putExtra("redirect_url", ServiceUtility.chkNull(redirectURL).toString().trim());
			intent.putExtra("cancel_url", ServiceUtility.chkNull(cancelRedirectURL).toString().trim());
			intent.putExtra("rsa_key_url", ServiceUtility.chkNull(Constants.rsa_URL)
					.toString().trim());
			
			// Billing fields come from the login data in preferences; a missing key sends an empty
			// string, and a guest session stores empty strings for all of them.
			intent.putExtra("billing_name", SP.getString("signup_login_user_name", ""));
			intent.putExtra("billing_address", SP.getString("signup_login_address", ""));
			intent.putExtra("billing_city", SP.getString("signup_login_city", ""));
			intent.putExtra("billing_state", SP.getString("signup_login_state", ""));
			intent.putExtra("billing_zip", SP.getString("signup_login_zip_code", ""));
			intent.putExtra("billing_country", SP.getString("signup_login_country", ""));
			intent.putExtra("billing_tel", SP.getString("signup_login_phone_no", ""));
			intent.putExtra("billing_email", SP.getString("signup_login_email", ""));
            startActivityForResult(intent, 101);

		} catch (Exception exRating) {
			Log.d("", "");
		}
	}

	public void CloseClick(View v) {

		finish();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)  
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
		if (requestCode == 101) {

			// Payment screen was closed
			if (resultCode == 101) {
				finish();
			}
		}
	}


	/**
	 * Redraws the screen from arrCart: a non-empty list shows the count label, the total, the
	 * order button and the list, while null or empty shows only the empty-cart text and clears
	 * both labels.
	 */
	public void PopulateList() {
		if (arrCart != null && arrCart.size() > 0) {
			btnPlaceOrder.setVisibility(View.VISIBLE);
			int size = arrCart.size();
			String strCount = "";
			// One entry reads "ITEM(1)"; three read "ITEMS(3)".
			if (size == 1) {
				strCount = "ITEM(1)";
			} else {
				strCount = "ITEMS(" + size + ")";
			}

			txtItemCount.setText(strCount);
			float total = 0;
			// Books and workshops both add cart_details_item_amount; an amount that fails to parse
			// is caught and skipped, so "100", "50.5" and one unparseable value give 150.5.
			for (int i = 0; i < arrCart.size(); i++) {
				try {
					ShoppingListModel model = arrCart.get(i);
					if (model.isBook) {

						total = total
								+ Float.parseFloat(model.book_ws.cart_details_item_amount);
					} else {
						total = total
								+ Float.parseFloat(model.book_ws.cart_details_item_amount);
					}

				} catch (Exception ex) {
					Log.d("", "");
				}
			}

			txtTotalAmount.setText("TOTAL: "
					+ getResources().getString(R.string.Rs) + "" + total);

			carttotal = total;

			// A new adapter is set on every call, so each removal rebuilds all rows.
			ShoppingAdapter adapter = new ShoppingAdapter(this, arrCart);

			list_shopping.setAdapter(adapter);
			list_shopping.setDividerHeight(20);

			txt_emptycart.setVisibility(View.GONE);
			list_shopping.setVisibility(View.VISIBLE);
		} else {
			txtTotalAmount.setText("");
			txtItemCount.setText("");
			btnPlaceOrder.setVisibility(View.GONE);
			txt_emptycart.setVisibility(View.VISIBLE);
			list_shopping.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds one row per cart entry: workshop rows show dates and the workshop image, book rows
	 * show the book image instead, and both buttons call removecartApi with that row's cart id.
	 */
	public class ShoppingAdapter extends BaseAdapter {

		Context context;
		ArrayList<com.jd.ags.model.ShoppingListModel> items;

		private LayoutInflater inflater = null;

		public ShoppingAdapter(
				Activity context,
				ArrayList<com.jd.ags.model.ShoppingListModel> arrayList) {
			this.context = context;
			this.items = arrayList;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder = null;
			View rowView = null;

			try {
				// Recycled rows reuse the Holder stored in their tag; new rows inflate the layout
				// and look up their views once.
				if (convertView != null) {
					rowView = convertView;
					holder = (Holder) convertView.getTag();
				} else {
					rowView = inflater.inflate(R.layout.list_item_shopping,
							parent, false);
					holder = new Holder();
					rowView.setTag(holder);

					holder.img_bookcd = (ImageView) rowView
							.findViewById(R.id.img_shop_bookcd);
					holder.txtName = (TextView) rowView
							.findViewById(R.id.row_shop_name);
					holder.txtDate = (TextView) rowView
							.findViewById(R.id.row_shop_date);
					holder.img_WSL = (ImageView) rowView
							.findViewById(R.id.img_shop_workshop);
					holder.txtAmt = (TextView) rowView
							.findViewById(R.id.row_shop_amt);
					holder.btn_Remove = (Button) rowView
							.findViewById(R.id.btn_shop_remove);
					holder.btn_Movetowishlist = (Button) rowView
							.findViewById(R.id.btn_shop_movetowishlist);
				}

				// Model Class
				final String cardIDfinal;
				// Workshop entries (isBook false) show the date range, or "---" when the start
				// date is null, empty or the text "null".
				if (!arrCart.get(position).isBook) {
					holder.txtDate.setVisibility(View.VISIBLE);

					holder.img_bookcd.setVisibility(View.GONE);
					holder.img_bookcd.setVisibility(View.GONE);

					GetCartModel.CartModel model = arrCart.get(position).book_ws;

					holder.txtName.setText(model.cart_details_item_name);
					if (model.cart_details_days != null && model.cart_details_days.matches("\\d+")) {
						Integer.parseInt(model.cart_details_days);
					}

					if (model.cart_details_start_date == null
							|| model.cart_details_start_date
									.equalsIgnoreCase("")
							|| model.cart_details_start_date
									.equalsIgnoreCase("null")) {
						holder.txtDate.setText("---");
					} else {

						holder.txtDate.setText(model.cart_details_start_date
								+ " to " + model.cart_details_end_date);
					}

					holder.img_WSL.setVisibility(View.VISIBLE);
					holder.txtAmt.setText(getResources().getString(R.string.Rs)
							+ model.cart_details_item_amount);

					Picasso.get()
							.load(CommonUtils.GetValidURL(model.cart_details_item_image_url))
							.fit().into(holder.img_WSL);

					// Captured by the listeners below, so each row's buttons act on the id the row
					// was last bound to.
					cardIDfinal = model.cart_details_id;
				} else {
					holder.txtDate.setVisibility(View.GONE);
					holder.img_bookcd.setVisibility(View.VISIBLE);

					GetCartModel.CartModel model = arrCart.get(position).book_ws;

					holder.txtName.setText(model.cart_details_item_name);
					holder.txtAmt.setText(getResources().getString(R.string.Rs)
							+ model.cart_details_item_amount);

					holder.img_WSL.setVisibility(View.GONE);
					String imgurl = CommonUtils.GetValidURL(model.cart_details_item_image_url);

					NetworkUtils.isNetworkAvailable(context);
					Picasso.get().load(imgurl).into(holder.img_bookcd);

					cardIDfinal = model.cart_details_id;
				}

				// Remove from shopping cart button Click
				holder.btn_Remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removecartApi(cardIDfinal, null);
					}
				});

				// Move to WishList button Click
				holder.btn_Movetowishlist
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Passing the row's model makes the callback insert it into
								// WishMaster after the server removes it from the cart.
								removecartApi(cardIDfinal,
										arrCart.get(position).book_ws);
							}
						});

			} catch (Exception ex) {
				Log.d("Error=", "" + ex.getMessage());
			}

			return rowView;
		}

		public class Holder {
			TextView txtName, txtDate, txtAmt;
			ImageView img_bookcd, img_WSL;
			Button btn_Remove, btn_Movetowishlist;
		}
	}

	/**
	 * On success each book_cd and work_shop entry is inserted into CartMaster; unless parsing
	 * returns null, the list is then reloaded from the table and redrawn, whether or not the call
	 * succeeded.
	 */
	private class cartApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(ApiResponseModel apiResponseModel) {
			responseParser = new ResponseParser(activity);
			GetCartModel model = responseParser.GetCartResponse(apiResponseModel.getResponseData());
			
			if (model == null)
				return;
			if (model.success == 1) {
				arrCart = new ArrayList<ShoppingListModel>();

				int size;
				if (model.book_cd != null) {
					size = model.book_cd.size();
					for (int i = 0; i < size; i++) {
						ShoppingListModel smodel = new ShoppingListModel();
						smodel.isBook = true;
						smodel.book_ws = model.book_cd.get(i);
						DB.InsertShop(smodel.book_ws, "CartMaster");
					}
				}

				if (model.work_shop != null) {
					size = model.work_shop.size();
					for (int i = 0; i < size; i++) {
						ShoppingListModel smodel = new ShoppingListModel();
						smodel.isBook = false;
						smodel.book_ws = model.work_shop.get(i);
						DB.InsertShop(smodel.book_ws, "CartMaster");
					}
				}
			}

			DBHelper db = new DBHelper(activity);
			arrCart = db.GetShoppingList("CartMaster");

			PopulateList();
		}

		@Override
		public void onApiCancelled() {

		}
	}

	/**
	 * Stores the model in MainmoveModel before the request starts, because the result handler
	 * reads that field, not an argument, to tell a move from a removal.
	 */
	private void removecartApi(final String cartIDfinal, final GetCartModel.CartModel model) {

		MainmoveModel = model;// Model to move into wishlist

		ApiCallAsyncTask removeCartApiCall = new RemoveCartModel()
				.RemoveCartAsyncTask(ShoppingList.this, cartIDfinal);
		removeCartApiCall.setProgressBarCancellable(false);
		removeCartApiCall.setProgressBarMessage("Please wait...");
		removeCartApiCall
				.setApiCallAsyncTaskDelegate(new removecartApiResult(
						cartIDfinal));
		removeCartApiCall.execute();
	}

	/**
	 * Keeps the cart id of the request it answers, so the matching local row can be deleted.
	 */
	private class removecartApiResult implements ApiCallAsyncTaskDelegate {

		String cartID = "";

		public removecartApiResult(String cID) {
			this.cartID = cID;
		}

		@Override
		public void apiCallResult(ApiResponseModel apiResponseModel) {

			responseParser = new ResponseParser(activity);
			RemoveCartModel model = responseParser
					.RemoveCartResponse(apiResponseModel.getResponseData());

			if (model == null)
				return;

			if (model.success == 1) {

				// A null MainmoveModel is a plain removal; otherwise the item is also saved to
				// WishMaster, and the toast shows only if that insert reports success.
				if (MainmoveModel == null) {
					// Simple Remove from cart
				} else {
					// cart to Wish list Move case.
					boolean success = new DBHelper(activity).InsertShop(
							MainmoveModel, "WishMaster");
					if (success) {
						Toast.makeText(activity, "Item moved to wishlist",
								Toast.LENGTH_LONG).show();
					}
				}

				// remove from cart master list from dbhelper.
				DBHelper dbcart = new DBHelper(ShoppingList.this);
				dbcart.DeleteShopItem(cartID, "CartMaster");
				arrCart = dbcart.GetShoppingList("CartMaster");
				PopulateList();

			} else {
				// On failure nothing local changes; only the message differs between a removal and
				// a move.
				if (MainmoveModel == null) {
					// Simple Remove from cart failed
					Toast.makeText(activity,
							"Unable to remove item, Please retry",
							Toast.LENGTH_SHORT).show();
				} else {
					// cart to Wish list Move case.
					Toast.makeText(activity,
							"Unable to move item to wishlist, Please retry!",
							Toast.LENGTH_LONG).show();
				}

			}
		}

		@Override
		public void onApiCancelled() {

		}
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
