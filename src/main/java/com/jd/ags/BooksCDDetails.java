/*
 * Shows one book or CD passed in the launching intent, with its name, price, image and a
 * collapsible description panel. The user can add the item to the cart through AddBookToCartAPI or
 * save it to a local wishlist table through DBHelper. Both actions tag the record with the login
 * id read from the "AppDelegate" preferences in onCreate.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.AddBookToCartAPI;
import com.jd.ags.model.AddBookToCartModel;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

public class BooksCDDetails extends Activity {
	
	TopBarHandler topbar;
	BookCDModelSync.bookcd objMain;
	TextView txt_Name, txtDetails,txtPrice;
	ImageView image;
	LinearLayout layDetails;
	
	SharedPreferences SP;
	String LoginID = "";
	
	boolean isInfoOpen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_cd_details);
		
		// This is the preferences file the other screens use. When the user is not signed in,
		// LoginID falls back to "".
		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
	    topbar = new TopBarHandler(this);
	    LoginID = SP.getString(Constants.signup_login_id, "");
	    
	    // Book/CD details
	    image = (ImageView) findViewById(R.id.row_books_cd_image);
	    txt_Name = (TextView) findViewById(R.id.row_books_cd_name);
	    txtDetails = (TextView) findViewById(R.id.txt_details);
	    layDetails = (LinearLayout) findViewById(R.id.lay_info);
	    
	    txtPrice = (TextView) findViewById(R.id.row_books_cd_price);

	    Bundle bundle = getIntent().getExtras();
	    // Requires a "Item" extra holding a bookcd. onCreate does not catch errors, so a missing
	    // extra fails here.
	    objMain =  (BookCDModelSync.bookcd) bundle.get("Item");

	    txt_Name.setText(objMain.product_title);
	    // The amount is prefixed with the currency string and a space; for example, an amount of
	    // 250 becomes "<Rs> 250".
	    txtPrice.setText(getResources().getString(R.string.Rs) + " " + objMain.amount);

	    String ImgURL = CommonUtils.GetValidURL(objMain.productimages_name);

	    // The boolean result is not used. Picasso loads the image asynchronously whatever it
	    // returns.
	    NetworkUtils.isNetworkAvailable(BooksCDDetails.this);
	    Picasso.get().load(ImgURL).into(image);
	    // Only the displayed text has HTML stripped. The cart and wishlist records below store the
	    // raw short description.
	    txtDetails.setText(CommonUtils.RemoveHtmlTags(objMain.product_shortdescription));
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        CommonUtils.UpdateCartCount(this);
    }
    
	/**
	 * The flag and the panel visibility are flipped together. Because isInfoOpen starts false, the
	 * first tap makes the panel visible.
	 */
	public void INFOClick(View vIinfo) {
		if(isInfoOpen == true) {
    		// Hide Information
    		isInfoOpen = false;
    		layDetails.setVisibility(View.GONE);
    	} else {
    		// Show Additional Information
    		isInfoOpen = true;
    		layDetails.setVisibility(View.VISIBLE);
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
	 
	/**
	 * Builds two records for the same item: a cart request with quantity "1" and zero shipping,
	 * and a CartModel typed "Book". Both go to AddTocart with an empty third argument. Any
	 * exception is swallowed without user feedback.
	 */
	public void AddToBagClick(View view) {
		try {
			AddBookToCartModel addCart = new AddBookToCartModel();
			addCart.id = objMain.product_id;
			addCart.name = objMain.product_title;
			addCart.qty = "1";
			addCart.price = objMain.amount;	
			addCart.shipping_price = 0;
						
			AddBookToCartAPI addAPI = new AddBookToCartAPI(this);
			
			GetCartModel.CartModel cart = new GetCartModel.CartModel();
			cart.cart_details_item_id = objMain.product_id;
			cart.signup_login_id  = LoginID;
			cart.cart_details_item_name = objMain.product_title;
			// Concatenating with "" turns the amount into the String the cart model expects.
			cart.cart_details_item_amount = objMain.amount + "";
			cart.cart_details_item_type = "Book";
			cart.cart_details_item_description = objMain.product_shortdescription;
			cart.cart_details_item_image_url = objMain.productimages_name;
				
			addAPI.AddTocart(addCart,cart,"");
		} catch (Exception ex) {
			Log.d("","");
		}
	}
	
	/**
	 * Stores the same CartModel shape as AddToBagClick in the "WishMaster" table. InsertShop's
	 * boolean result and any exception are both reported to the user by toast.
	 */
	public void SaveClick(View view) {
		try {
			DBHelper db = new DBHelper(this);
		
			GetCartModel.CartModel cart = new GetCartModel.CartModel();
			cart.cart_details_item_id = objMain.product_id;
			cart.signup_login_id  = LoginID;
			cart.cart_details_item_name = objMain.product_title;
			cart.cart_details_item_amount = objMain.amount + "";
			cart.cart_details_item_type = "Book";
			cart.cart_details_item_description = objMain.product_shortdescription;
			cart.cart_details_item_image_url = objMain.productimages_name;
				
			String tablename = "WishMaster";
			boolean result = db.InsertShop(cart,tablename);
		
			if(result == true) {
				Toast.makeText(this, "Item added to wishlist", Toast.LENGTH_LONG).show();	
			} else {
				Toast.makeText(this, "Unable to add item to wishlist, Please retry!", Toast.LENGTH_LONG).show();	
			}
		} catch (Exception ex) {
			Log.d("","");
			Toast.makeText(this, "Unable to add item to wishlist, Please retry!", Toast.LENGTH_LONG).show();
		}
	}

	
}
