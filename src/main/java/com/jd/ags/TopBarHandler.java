/*
 * Wires the shared top bar (menu toggle, cart, orders, wishlist, search and refresh) inside
 * whichever activity is passed in. The constructor finds each view by id in that activity's
 * current layout and sets the default visibility, then Initialize attaches the click listeners.
 * Most views are optional and null-checked, because layouts differ. Behaviour is chosen with
 * instanceof checks on the activity class. Refresh clears that screen's sync-date key in
 * "AppDelegate" and calls its RefreshData, so the screen's cache check fails and it loads data
 * again.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvania.prakritiprakashan.gsapp.R;

public class TopBarHandler 
{

	Context context;
	SharedPreferences SP;
	View menuView;
	Button btn_menu_right, btn_menu_cart, menu_btn_bg, refresh, btn_Search;
	Button btn_search_close, my_orders, my_wishlist;
	
	LinearLayout llSearch, layMainTop, layRefresh;
	EditText edit_search;

	/**
	 * The context is cast to Activity, so it must be one whose content view is already set;
	 * otherwise the lookups return null.
	 */
	TopBarHandler(Context context)
	{
		this.context = context;
		SP = context.getSharedPreferences("AppDelegate", Context.MODE_PRIVATE);
		menuView = (View) ((Activity) context).findViewById(R.id.lay_menu);
		btn_menu_right = (Button) ((Activity) context).findViewById(R.id.btn_menu_right);
		
		btn_menu_cart = (Button) ((Activity) context).findViewById(R.id.btn_menu_cart);
		menu_btn_bg = (Button) ((Activity) context).findViewById(R.id.menu_btn_bg);
		my_orders = (Button) ((Activity) context).findViewById(R.id.btnMyOrders);
		my_wishlist = (Button) ((Activity) context).findViewById(R.id.btnMyWishlist);
		refresh = (Button) ((Activity) context).findViewById(R.id.btnRefresh);
		
		// Start - Search
		btn_Search = (Button) ((Activity) context).findViewById(R.id.btn_menu_search);
		// Search is hidden by default; Initialize shows it again only on the Dashboard,
		// BooksCDList and WorkshopList screens.
		if (btn_Search != null) {
			btn_Search.setVisibility(View.GONE);
		}		
		llSearch = (LinearLayout) ((Activity) context).findViewById(R.id.lay_search);
		layMainTop = (LinearLayout) ((Activity) context).findViewById(R.id.layMainTop);
		layRefresh = (LinearLayout) ((Activity) context).findViewById(R.id.laybtnrefresh);
		
		// The starting state is the search bar collapsed and the main top row visible, which the
		// search and close buttons then toggle.
		if (llSearch != null) {
			llSearch.setVisibility(View.GONE);
		}
		
		if (layMainTop != null) {
			layMainTop.setVisibility(View.VISIBLE);
		}
		
		edit_search = (EditText) ((Activity) context).findViewById(R.id.edit_search);
		btn_search_close = (Button) ((Activity) context).findViewById(R.id.btn_search_close);
		//End - Search
		
		Initialize();

	}
	
	/**
	 * Init method to assign click events to menu buttons
	 */

	public void Initialize() {
		// Everything runs inside one try, so an exception at any step leaves the listeners after
		// it unset.
		try {
			
			// The Registration screen hides the menu toggle.
			if((Activity)context instanceof Registration)
			{
				btn_menu_right.setVisibility(View.GONE);
			}
			
			//Start - Search
			if(
				(Activity)context instanceof Dashboard
				|| (Activity)context instanceof BooksCDList
				|| (Activity)context instanceof WorkshopList
					)
			{
				if (btn_Search != null) {
					btn_Search.setVisibility(View.VISIBLE);
				}
			}

			if (btn_Search != null) {
				// Opening search swaps the main row for the search bar and focuses the text field;
				// the close button reverses this and clears the text.
				btn_Search.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							layMainTop.setVisibility(View.GONE);
							edit_search.requestFocus();
							llSearch.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
						}
					}
				});
			}

			if (btn_search_close != null) {
				btn_search_close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						try {
							edit_search.setText("");
							layMainTop.setVisibility(View.VISIBLE);
							llSearch.setVisibility(View.GONE);
						} catch (Exception ex) {
						}
					}
				});
			}
			//End - Search

			// ================= MENU BUTTONS =========================	
	        if(menu_btn_bg != null)
	        {
	        	// Tapping the menu background closes the menu.
	        	menu_btn_bg.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View view) 
		            {
		            	try
		            	{
		            		menuView.setVisibility(View.GONE);
		            	}
		            	catch(Exception ex)
		            	{
		            	}
		            }
		        });
	        }

			// This button has no null check, so it must exist in every layout using this class; if
			// it is missing, the outer catch stops the wiring of the cart, orders, wishlist and
			// refresh listeners.
			btn_menu_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						if (menuView.getVisibility() == View.VISIBLE) {
							menuView.setVisibility(View.GONE);
						} else {
							menuView.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
					}
				}
			});
			
			if(btn_menu_cart != null)
	        {
				// The cart, orders and wishlist buttons each start their activity, then close the
				// menu so that it is not left open when the user returns.
				btn_menu_cart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) 
					{
						Intent in = new Intent(context, ShoppingList.class);
						context.startActivity(in);
						menuView.setVisibility(View.GONE);
					}
				});
	        }

			if(my_orders != null)
	        {
				my_orders.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) 
					{
						Intent in = new Intent(context, OrderList.class);
						context.startActivity(in);
						menuView.setVisibility(View.GONE);
					}
				});
	        }
			
			if(my_wishlist != null)
	        {
				my_wishlist.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) 
					{
						Intent in = new Intent(context, WishList.class);
						context.startActivity(in);
						menuView.setVisibility(View.GONE);
					}
				});
	        }

	        // =========================================================
			
			
			// ========= REFRESH BUTTON ==================================	 
			
			if((Activity)context instanceof Dashboard
					|| (Activity)context instanceof WorkshopList
					|| (Activity)context instanceof BooksCDList
					|| (Activity)context instanceof VideoImageGalleryList
					|| (Activity)context instanceof TestimonialsList
					)
	        {
				// The refresh row appears only on these five screens.
				layRefresh.setVisibility(View.VISIBLE);
	        }
			
			if(refresh != null)
	        {
				refresh.setOnClickListener(new View.OnClickListener() 		
		        {
		            public void onClick(View view) 
		            {
		            	// Dashboard clears both WS_Sync_Date and BCD_Sync_Date; each list screen
		            	// clears only its own key. An empty date fails TestimonialsList's
		            	// lastSyncDate.length() > 0 check, so its RefreshData downloads again. The
		            	// cached data itself is kept until a successful download overwrites it.
		            	if((Activity)context instanceof Dashboard)
						{
		            		SharedPreferences.Editor editor = SP.edit();
		            		editor.putString("WS_Sync_Date", "");
		            		editor.putString("BCD_Sync_Date", "");
		            		editor.commit();
							((Dashboard)context).RefreshData();
						}
		            	else if((Activity)context instanceof WorkshopList)
						{
							SharedPreferences.Editor editor = SP.edit();
		            		editor.putString("WS_Sync_Date", "");
		            		editor.commit();
							((WorkshopList)context).RefreshData();
						}
						else if((Activity)context instanceof BooksCDList)
						{
							SharedPreferences.Editor editor = SP.edit();
		            		editor.putString("BCD_Sync_Date", "");
		            		editor.commit();
							((BooksCDList)context).RefreshData();
						}
						else if((Activity)context instanceof VideoImageGalleryList)
						{
							SharedPreferences.Editor editor = SP.edit();
		            		editor.putString("GD_Sync_Date", "");
		            		editor.commit();
							((VideoImageGalleryList)context).RefreshData();
						}
						else if((Activity)context instanceof TestimonialsList)
						{
							SharedPreferences.Editor editor = SP.edit();
		            		editor.putString("FB_Sync_Date", "");
		            		editor.commit();
							((TestimonialsList)context).RefreshData();
						}
		            	// The menu closes after every refresh tap, including on screens that match
		            	// none of the branches.
		            	menuView.setVisibility(View.GONE);
		            }
		        });
	        }
			
			// ==============================================
			
		} catch (Exception ex) {
		}
	}
}
