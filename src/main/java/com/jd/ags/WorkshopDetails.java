/*
 * Shows one workshop passed in the launching Intent and lets the user pick a price, then add it to
 * the cart or the wishlist. onCreate fills the header, image and text views, then picks one of two
 * price layouts: a list of priced rows built from new_info when all four fixed fees are "0", or
 * four fixed fee options otherwise. The choice is kept in shared fields: selectedradio holds 1 to
 * 4 for a fixed fee and is left at 0 by list mode, where priceIndex holds the chosen row.
 * AddToBagClick and SaveClick read those two fields to pick the price, so both depend on onCreate
 * having run its price setup first.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.AddWSToCartAPI;
import com.jd.ags.model.AddWSToCartModel;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkshopDetails extends Activity
{
    //region Member Variables
	TopBarHandler topbar;
	/**
	 * Workshop received as the "Item" extra; the views and both click handlers read from it, so it
	 * must be set in onCreate before anything else uses it.
	 */
	WorkshopModelSync.workshop objMain;
	
	/**
	 * radio_1 to radio_4 are the check images of the fixed fee options, numbered as
	 * PerformRadioSelection and AddToBagClick map them: minfeesingle, minfeecouple, feesingle,
	 * feecouple.
	 */
	ImageView workshopDetailsImg, radio_1,  radio_2,   radio_3,   radio_4;
	TextView txtLocation, txt_amt_min_Book, txt_amt_min_Book_couple, txt_amt_single, txt_amt_couple,txtWSDetails_location,
	txtWSDetails_durationtime,txtWSDetails_details,txtWSDetails_contact;
	/**
	 * RadioClicked reads the tag of the clicked view; SetAmount sets the tag of a blank fee's
	 * button to "0", which PerformRadioSelection ignores.
	 */
	Button  btnRadio1, btnRadio2, btnRadio3, btnRadio4;
	SharedPreferences SP;
	String LoginID = "";
	LinearLayout dynamicPriceDetailsView,priceDetailsView;
	boolean isDynamicPrice = false;
	/**
	 * Running counter used as the tag of each list row button, so rows added in order get tags 0,
	 * 1, 2 matching their new_info indices.
	 */
	int tagIndex = 0;
	/**
	 * Dates arrive as DATEFORMAT1 and are shown as DATEFORMAT2; see GetFormattedDateAsString.
	 */
	static final String DATEFORMAT1 = "yyyy-MM-dd"; 
    static final String DATEFORMAT2 = "dd-MMM-yyyy"; 
	//endregion

    //region Overrides
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workshop_details);
		SP = this.getSharedPreferences("AppDelegate", MODE_PRIVATE);

        topbar = new TopBarHandler(this);

        // Empty string when no login id is stored; it is copied into each cart record built by the
        // click handlers.
        LoginID = SP.getString("signup_login_id", "");
		
		workshopDetailsImg = (ImageView) findViewById(R.id.workshopDetailsImg);
		txtLocation = (TextView) findViewById(R.id.txt_wslocation);
		radio_1 = (ImageView) findViewById(R.id.radio_1);
		radio_2 = (ImageView) findViewById(R.id.radio_2);
		radio_3 = (ImageView) findViewById(R.id.radio_3);
		radio_4 = (ImageView) findViewById(R.id.radio_4);
		

        btnRadio1 = (Button) findViewById(R.id.radioBTN1);
		btnRadio2 = (Button) findViewById(R.id.radioBTN2);
		btnRadio3 = (Button) findViewById(R.id.radioBTN3);
		btnRadio4 = (Button) findViewById(R.id.radioBTN4);
		txt_amt_min_Book = (TextView) findViewById(R.id.txt_amt_min_Book);
		txt_amt_min_Book_couple = (TextView) findViewById(R.id.txt_amt_min_Book_couple);
		txt_amt_single = (TextView) findViewById(R.id.txt_amt_single);
		txt_amt_couple = (TextView) findViewById(R.id.txt_amt_couple);
    	txtWSDetails_location = (TextView) findViewById(R.id.txtWSDetails_location);
		txtWSDetails_durationtime = (TextView) findViewById(R.id.txtWSDetails_durationtime);
		txtWSDetails_details = (TextView) findViewById(R.id.txtWSDetails_details);
		txtWSDetails_contact = (TextView) findViewById(R.id.txtWSDetails_contact);
		dynamicPriceDetailsView = (LinearLayout) findViewById(R.id.dynamicPriceDetailsView);
		priceDetailsView = (LinearLayout) findViewById(R.id.priceDetailsView);

        // Throws if the Intent has no extras; the cast needs the extra to be a
        // WorkshopModelSync.workshop.
        objMain = (WorkshopModelSync.workshop) getIntent().getExtras().get("Item");

        int textSize_1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
        int textSize_2 = getResources().getDimensionPixelSize(R.dimen.text_size_2);

        String location = objMain.workshop_location;
        // Gives text of the form "(start to end)" with both dates reformatted; an unparsable date
        // shows as the current day.
        String dateRange = "(" + GetFormattedDateAsString(objMain.workshop_fromdate) + " to " + GetFormattedDateAsString(objMain.workshop_todate) + ")";
        SpannableString locationText = new SpannableString(location);
        // Location and date range get separate absolute sizes and are then joined with a space, so
        // one TextView shows them at two text sizes.
        locationText.setSpan(new AbsoluteSizeSpan(textSize_1), 0, location.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString dateText = new SpannableString(dateRange);
        dateText.setSpan(new AbsoluteSizeSpan(textSize_2), 0, dateRange.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        CharSequence fullText = TextUtils.concat(locationText, " ", dateText);
        txtLocation.setText(fullText);

		if(objMain.days != null && objMain.days.matches("\\d+")){
		  Integer.parseInt(objMain.days);
		}

		Picasso.get().load(CommonUtils.GetValidURL(objMain.workshop_image)).fit().into(workshopDetailsImg);
		txtWSDetails_location.setText(objMain.workshop_address);
		txtWSDetails_durationtime.setText(objMain.duration);
		// Parsed twice: the first fromHtml turns entities into characters and toString drops its
		// styling, so markup that arrived entity-escaped becomes real tags that the second
		// fromHtml renders.
		Spanned details = Html.fromHtml(objMain.workshop_details);
		String html = details.toString();
		txtWSDetails_details.setText(Html.fromHtml(html));
		txtWSDetails_contact.setText(objMain.workshop_contact);

		// Only an exact "0" in all four fixed fees switches to the list of prices in new_info; any
		// other value, including blank or null, uses the fixed layout.
		if("0".equalsIgnoreCase(objMain.workshop_minfeesingle) && "0".equalsIgnoreCase(objMain.workshop_minfeecouple)
				&& "0".equalsIgnoreCase(objMain.workshop_feesingle) && "0".equalsIgnoreCase(objMain.workshop_feecouple))
		{
			dynamicPriceDetailsView.setVisibility(View.VISIBLE);
			priceDetailsView.setVisibility(View.GONE);
			setDynamicPriceInfo();
		}
		else
		{
			dynamicPriceDetailsView.setVisibility(View.GONE);
			priceDetailsView.setVisibility(View.VISIBLE);
			SetAmount();
		}
	}

	/**
	 * True for null, the text "null" in any case, or a string that is empty after trimming, so "
	 * NULL " counts as blank.
	 */
	public boolean isBlank(String field) {
		boolean result = false;
		if (field == null
				|| (field != null && (field.trim().equalsIgnoreCase("null") || field
						.trim().equalsIgnoreCase("")))) {
			result = true;
		}
		return result;
	}

	private void setDynamicPriceInfo(){
		isDynamicPrice = true;
		if (objMain != null && objMain.new_info != null) {
			// With several prices the first row is checked. A single price is also checked, so one
			// option is selected whenever the list has a price; an empty list shows no rows.
			if (objMain.new_info.size() > 1) {
				for (int i = 0; i < objMain.new_info.size(); i++) {
					View view = AddView(objMain.new_info.get(i));
					if (i == 0) {
						ImageView img = (ImageView) view.findViewById(R.id.radio_1);
						img.setBackgroundResource(R.drawable.radio_checked);
					}
					dynamicPriceDetailsView.addView(view);
				}
			} else if (objMain.new_info.size() == 1) {
				WorkshopModelSync.priceInfo model = objMain.new_info.get(0);
				View view = AddView(model);
				dynamicPriceDetailsView.addView(view);
				ImageView img = (ImageView) view.findViewById(R.id.radio_1);
				img.setBackgroundResource(R.drawable.radio_checked);

			}
		}
	}
	/**
	 * Index into new_info of the chosen list row; starts at 0 to match the row that
	 * setDynamicPriceInfo checks first.
	 */
	int priceIndex = 0;
	private View AddView(WorkshopModelSync.priceInfo model){
		// Inflated with no parent, so the row is attached only when the caller adds it to
		// dynamicPriceDetailsView.
		View view = getLayoutInflater().inflate(R.layout.price_view, null);

		TextView txtAmount = (TextView) view
				.findViewById(R.id.txt_amt_min_Book);
		TextView txtName = (TextView) view
				.findViewById(R.id.priceName);
		Button btnImg = (Button) view.findViewById(R.id.radioBTN1);
		// Integer tag, read back with a cast to int in the listener below.
		btnImg.setTag(tagIndex++);
		txtAmount.setText(CommonUtils.GetStringWithRS(this,model.workshop_fee));
		txtName.setText(model.workshop_type);

		btnImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button's parent must be a FrameLayout; every row reuses the id radio_1, and
				// searching from the parent finds this row's image rather than another row's.
				FrameLayout parentLayout = (FrameLayout) view.getParent();
				ImageView img = (ImageView) parentLayout.findViewById(R.id.radio_1);
				resetDynamicPriceRadioBtn(img);
				priceIndex = (int) view.getTag();
			}
		});
		return view;
	}

	/**
	 * Unchecks the image of every row in dynamicPriceDetailsView, then checks img, so only the
	 * tapped row shows as selected.
	 */
	private void resetDynamicPriceRadioBtn(ImageView img){
		for (int i = 0; i < dynamicPriceDetailsView.getChildCount(); i++) {
			View childView = dynamicPriceDetailsView.getChildAt(i);
			ImageView img2 = (ImageView) childView.findViewById(R.id.radio_1);
			img2.setBackgroundResource(R.drawable.radio_unchecked);
		}
		img.setBackgroundResource(R.drawable.radio_checked);
	}
	

	/**
	 * Shows each fixed fee, or "NA" in grey when blank, and preselects the first non-blank one in
	 * order 1 to 4. Example: blank minfeesingle and minfeecouple with feesingle set give firstFee
	 * 3, so the feesingle option is checked. With all four blank nothing is checked and
	 * selectedradio stays 0.
	 */
	public void SetAmount() {
		isDynamicPrice = false;
		int firstFee = 0;
		if (isBlank(objMain.workshop_minfeesingle)) {
			txt_amt_min_Book.setText("NA");
			txt_amt_min_Book.setTextColor(Color.parseColor("#8C7872"));
			btnRadio1.setTag("0");
		} else {
			firstFee = 1;
			txt_amt_min_Book.setText(CommonUtils.GetStringWithRS(this,
					objMain.workshop_minfeesingle));
		}
		if (isBlank(objMain.workshop_minfeecouple)) {
			txt_amt_min_Book_couple.setText("NA");
			txt_amt_min_Book_couple.setTextColor(Color.parseColor("#8C7872"));
			btnRadio2.setTag("0");
		} else {
			if (firstFee == 0) {
				firstFee = 2;
			}
			txt_amt_min_Book_couple.setText(CommonUtils.GetStringWithRS(this,
					objMain.workshop_minfeecouple));
		}
		if (isBlank(objMain.workshop_feesingle)) {
			txt_amt_single.setText("NA");
			txt_amt_single.setTextColor(Color.parseColor("#8C7872"));
			btnRadio3.setTag("0");
		} else {
			if (firstFee == 0) {
				firstFee = 3;
			}
			txt_amt_single.setText(CommonUtils.GetStringWithRS(this,
					objMain.workshop_feesingle));
		}
		if (isBlank(objMain.workshop_feecouple)) {
			txt_amt_couple.setText("NA");
			txt_amt_couple.setTextColor(Color.parseColor("#8C7872"));
			btnRadio4.setTag("0");
		} else {
			if (firstFee == 0) {
				firstFee = 4;
			}
			txt_amt_couple.setText(CommonUtils.GetStringWithRS(this,
					objMain.workshop_feecouple));
		}
		if (firstFee > 0) {
			PerformRadioSelection(firstFee);
		}
	}

	//endregion

	//region Utils

public static String GetFormattedDateAsString(String inputDate)
{
	// Parses a DATEFORMAT1 date and returns it as DATEFORMAT2, whose month name follows the
	// default locale; a null or unparsable input leaves date as now, so the current day is
	// returned instead of an error.
	SimpleDateFormat inputFormat = new SimpleDateFormat(DATEFORMAT1);
    Date date = new Date();
    try {
        date = inputFormat.parse(inputDate);
    }
    catch(Exception ex){Log.d("","");}
    return new SimpleDateFormat(DATEFORMAT2).format(date);
	
}

	/**
	 * Fixed fee option in effect, 1 to 4; 0 sends both click handlers to their default branch,
	 * which reads new_info at priceIndex.
	 */
	int selectedradio=0;
	public void resetRadio()
	{
		 radio_1.setBackgroundResource(R.drawable.radio_unchecked);
		 radio_2.setBackgroundResource(R.drawable.radio_unchecked);
		 radio_3.setBackgroundResource(R.drawable.radio_unchecked);
		 radio_4.setBackgroundResource(R.drawable.radio_unchecked);		
	}
	/**
	 * Parses the clicked view's tag as an int and selects that option; a missing or non-numeric
	 * tag is swallowed by the catch and changes nothing.
	 */
	public void RadioClicked(View v){
		try{
			String tagvalue=v.getTag().toString();
			int radioclick= Integer.parseInt(tagvalue);
			PerformRadioSelection(radioclick);
		}catch(Exception ex){Log.d("","");}
	}

	/**
	 * Values of 0 or less are ignored; 1 to 4 uncheck all four images then check one. A value
	 * above 4 still unchecks all and is stored in selectedradio with no image checked.
	 */
	public void PerformRadioSelection(int radioclick){
		if(radioclick > 0){
			resetRadio();
			selectedradio = radioclick;
	 switch (radioclick) {
	 case 1:
		 radio_1.setBackgroundResource(R.drawable.radio_checked);  
	     break;
	 case 2:
		 radio_2.setBackgroundResource(R.drawable.radio_checked); 
	     break;
	 case 3:
		 radio_3.setBackgroundResource(R.drawable.radio_checked); 
	     break;
	 case 4:
		 radio_4.setBackgroundResource(R.drawable.radio_checked); 
	     break;
	 default:
	     break;  
	 }
		}

	}

	//endregion

	//region Overrides
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, so the cart count is refreshed on
		// return as well as on first show.
		CommonUtils.UpdateCartCount(this);
	}

	//endregion

	//region Button Clicks
	public void AddToBagClick(View v)
	{
		// Builds both the request model and a cart record for the chosen price and passes them to
		// AddWSToCartAPI; any exception, such as a null price or one that does not parse, shows
		// the retry toast instead.
		try{
			AddWSToCartModel obj = new AddWSToCartModel();
			obj.id = objMain.workshop_id;
			obj.name = objMain.workshop_location;
			obj.qty = "1";
			String priceStr = "";
			switch(selectedradio) {
				case 1:
					priceStr = objMain.workshop_minfeesingle;
					break;
				case 2:
					priceStr = objMain.workshop_minfeecouple;
					break;
				case 3:
					priceStr = objMain.workshop_feesingle;
					break;
				case 4:
					priceStr = objMain.workshop_feecouple;
					break;
				default:
					// List mode keeps the part of the fee before its first dot, so "1250.75"
					// becomes "1250".
					String str = objMain.new_info.get(priceIndex).workshop_fee;
					if(str.contains(".")){
						str = objMain.new_info.get(priceIndex).workshop_fee;
						String [] values = str.split("\\.");
						if(values.length > 1){
							str = values[0];
						}

					}else {
						str = objMain.new_info.get(priceIndex).workshop_fee;
					}
					priceStr = str;
					break;
			}

			// A fixed fee such as "1500.00" is cut at its dot the same way.
			priceStr = priceStr.split("\\.")[0];
			// parseInt fails on an empty string, so a fee of "" or one starting with a dot such as
			// ".5" ends in the retry toast.
			obj.price = Integer.parseInt(priceStr);

            AddWSToCartAPI api = new AddWSToCartAPI(this);

			GetCartModel.CartModel cart = new GetCartModel.CartModel();
			cart.cart_details_item_id = objMain.workshop_id;
			cart.signup_login_id = LoginID;
			cart.cart_details_item_name = objMain.workshop_location;
			// The cart record stores the truncated amount, so it matches obj.price.
			cart.cart_details_item_amount = priceStr + "";
			cart.cart_details_item_type = "Workshop";
			cart.cart_details_item_description = objMain.workshop_details;
			cart.cart_details_address = objMain.workshop_address;
			cart.cart_details_start_date = objMain.workshop_fromdate;
			cart.cart_details_end_date = objMain.workshop_todate;
			cart.cart_details_days = objMain.days;
			cart.cart_details_duration = objMain.duration;
			cart.cart_details_contact = objMain.workshop_contact;
			cart.cart_details_item_image_url = objMain.workshop_image;
			api.AddTocart(obj,cart,"");
		}catch (Exception ex) {Log.d("",""); Toast.makeText(this, "Unable to add item to cart, Please retry!", Toast.LENGTH_LONG).show();};
	}
	/**
	 * Same price choice as AddToBagClick, but the fee string is stored as it is, decimals
	 * included, in the WishMaster table of the local database.
	 */
	public void SaveClick(View v)
	{
		try{
			String price = "";
			switch(selectedradio) {
				case 1:
					price = objMain.workshop_minfeesingle;
					break;
				case 2:
					price = objMain.workshop_minfeecouple;
					break;
				case 3:
					price = objMain.workshop_feesingle;
					break;
				case 4:
					price = objMain.workshop_feecouple;
					break;
				default:
					price = objMain.new_info.get(priceIndex).workshop_fee;
					break;
			}
			
			DBHelper dbhelper = new DBHelper(this);
			GetCartModel.CartModel cart = new GetCartModel.CartModel();
			cart.cart_details_item_id = objMain.workshop_id;
			cart.signup_login_id = LoginID;
			cart.cart_details_item_name = objMain.workshop_location;
			cart.cart_details_item_amount = price + "";
			cart.cart_details_item_type = "Workshop";
			cart.cart_details_item_description = objMain.workshop_details;
			cart.cart_details_address = objMain.workshop_address;
			cart.cart_details_start_date = objMain.workshop_fromdate;
			cart.cart_details_end_date = objMain.workshop_todate;
			cart.cart_details_days = objMain.days;
			cart.cart_details_duration = objMain.duration;
			cart.cart_details_contact = objMain.workshop_contact;
			cart.cart_details_item_image_url = objMain.workshop_image;

			// InsertShop reports success as a boolean; false and any exception both show the same
			// retry toast.
			boolean result = dbhelper.InsertShop(cart, "WishMaster");
			if(result == true)
			{
				Toast.makeText(this,"Item added to wishlist", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, "Unable to add item to wishlist, Please retry!", Toast.LENGTH_LONG).show();
			}
		}catch (Exception ex){Log.d("",""); Toast.makeText(this, "Unable to add item to wishlist, Please retry!", Toast.LENGTH_LONG).show();};
	}
	//endregion
}
