/*
 * Checks the Dashboard end to end: the grids filled from the server and cached with sync dates,
 * search filtering, button navigation, the top-bar menu and cart count, refresh, cache expiry,
 * server error dialogs and the no-network path. Tests mostly open a Dashboard, seed or read shared
 * preferences, and wait for adapters to change. Some call PopulateWS and PopulateBCD directly with
 * error JSON. The helpers at the end count Picasso dispatcher threads, format timestamps for the
 * sync-date keys, and read the message of the latest alert dialog.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elvania.prakritiprakashan.gsapp.MusicsList;
import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Dashboard, its top bar and the load paths (cache, refresh, errors) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends Screens {

	/**
	 * The rule returned by Screens.providers() wraps every test in this class.
	 */
	@Rule
	public final TestRule providers = providers();

	@Test
	public void loggedInUserReachesDashboardWithBothGridsFromTheServerAndCachesThem() throws Exception {
		Dashboard d = openDashboard();
		assertEquals(4, grid(d, R.id.gridview_workshop).getAdapter().getCount());
		assertEquals(4, grid(d, R.id.gridview_bookcd).getAdapter().getCount());
		assertTrue(row(grid(d, R.id.gridview_workshop), 0).startsWith("Pune | 07-Mar-2027 to 08-Mar-2027"));
		assertTrue(row(grid(d, R.id.gridview_workshop), 2).startsWith("Mumbai(Online Single)"));
		assertTrue(row(grid(d, R.id.gridview_bookcd), 2).startsWith("Morning Ragas (Audio CD)"));

		SharedPreferences sp = prefs();
		// WS_Data holds the raw server JSON, so the quoted location appears as it is.
		assertTrue(sp.getString("WS_Data", "").contains("\"Nagpur\""));
		assertTrue(sp.getString("BCD_Data", "").contains("Guided Relaxation"));
		// Both sync dates were written at load time, so neither counts as expired.
		assertTrue(!CommonUtils.isDateExpired(sp.getString("WS_Sync_Date", "")));
		assertTrue(!CommonUtils.isDateExpired(sp.getString("BCD_Sync_Date", "")));
	}

	@Test
	public void searchBoxFiltersBothGridsAndClosingItRestoresThem() throws Exception {
		Dashboard d = openDashboard();
		// The search button swaps the top bar for the search layout.
		d.findViewById(R.id.btn_menu_search).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.layMainTop).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.lay_search).getVisibility());

		EditText search = d.findViewById(R.id.edit_search);
		// One search text filters both grids: "audio" matches two books and no workshop, while
		// "pune" below matches one workshop and no book.
		search.setText("audio");
		waitFor(() -> grid(d, R.id.gridview_bookcd).getAdapter().getCount() == 2
				&& grid(d, R.id.gridview_workshop).getAdapter().getCount() == 0);
		search.setText("pune");
		waitFor(() -> grid(d, R.id.gridview_workshop).getAdapter().getCount() == 1
				&& grid(d, R.id.gridview_bookcd).getAdapter().getCount() == 0);
		assertTrue(row(grid(d, R.id.gridview_workshop), 0).startsWith("Pune"));

		// Closing the search clears the text and brings both grids back to four items.
		d.findViewById(R.id.btn_search_close).performClick();
		waitFor(() -> grid(d, R.id.gridview_workshop).getAdapter().getCount() == 4
				&& grid(d, R.id.gridview_bookcd).getAdapter().getCount() == 4);
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layMainTop).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lay_search).getVisibility());
	}

	@Test
	public void everyDashboardButtonOpensItsScreen() throws Exception {
		Dashboard d = openDashboard();
		View programs = d.findViewById(R.id.lay_btn1);
		// "Programs" toggles lay_btn1 open and closed.
		button(d, "Programs", 0).performClick();
		assertEquals(View.VISIBLE, programs.getVisibility());
		button(d, "Programs", 0).performClick();
		assertEquals(View.GONE, programs.getVisibility());

		Intent i = open(d, "Workshops", 0, WorkshopList.class);
		// Both workshop buttons pass the whole list of four as WSData.
		assertEquals(4, ((ArrayList<?>) i.getSerializableExtra("WSData")).size());
		i = open(d, "View All", 0, WorkshopList.class);
		assertEquals(4, ((ArrayList<?>) i.getSerializableExtra("WSData")).size());
		i = open(d, "View All", 1, BooksCDList.class);
		assertEquals(4, ((ArrayList<?>) i.getSerializableExtra("BookCDData")).size());
		// Divya Dhyan and Reiki share one screen and differ only by the Index extra, 1 or 2.
		assertEquals(1, open(d, "Divya Dhyan", 0, DD_Reiki.class).getIntExtra("Index", 0));
		assertEquals(2, open(d, "Reiki", 0, DD_Reiki.class).getIntExtra("Index", 0));
		// Each read uses the opposite default, so the extra must be present and set for either
		// assertion to hold.
		assertTrue(open(d, "Video Gallery", 0, VideoImageGalleryList.class).getBooleanExtra("Video", false));
		assertTrue(!open(d, "Image Gallery", 0, VideoImageGalleryList.class).getBooleanExtra("Video", true));
		// These screens are only checked for being opened.
		open(d, "Music Store", 0, MusicsList.class);
		open(d, "Testimonials", 0, TestimonialsList.class);
		open(d, "Blogs", 0, BlogsList.class);
		open(d, "Success Stories", 0, SuccessStories.class);
		open(d, "About Us", 0, AboutUs.class);
		open(d, "Contact", 0, ContactUs.class);
		open(d, "Contact Us", 0, ContactUs.class);

		// The third workshop cell is workshop 103, and the second book cell's btn_avlNow opens
		// product 202.
		item(grid(d, R.id.gridview_workshop), 2).findViewById(R.id.btnWS).performClick();
		i = next(d, WorkshopDetails.class);
		assertEquals("103", ((WorkshopModelSync.workshop) i.getSerializableExtra("Item")).workshop_id);
		item(grid(d, R.id.gridview_bookcd), 1).findViewById(R.id.btn_avlNow).performClick();
		i = next(d, BooksCDDetails.class);
		assertEquals("202", ((BookCDModelSync.bookcd) i.getSerializableExtra("Item")).product_id);
	}

	@Test
	public void topBarMenuShortcutsAndCartCount() throws Exception {
		// The controller is kept so the Dashboard can be paused and resumed later.
		ActivityController<Dashboard> c = openDashboard(true);
		Dashboard d = c.get();
		View menu = d.findViewById(R.id.lay_menu);
		TextView count = d.findViewById(R.id.txt_cart_count);
		assertEquals("0", count.getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.laybtnrefresh).getVisibility());

		d.findViewById(R.id.btn_menu_right).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		d.findViewById(R.id.menu_btn_bg).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		// Each shortcut closes the menu, so the loop opens it again before every tap.
		int[] shortcuts = { R.id.btn_menu_cart, R.id.btnMyOrders, R.id.btnMyWishlist };
		Class<?>[] screens = { ShoppingList.class, OrderList.class, WishList.class };
		for (int k = 0; k < shortcuts.length; k++) {
			d.findViewById(R.id.btn_menu_right).performClick();
			d.findViewById(shortcuts[k]).performClick();
			next(d, screens[k]);
			assertEquals(View.GONE, menu.getVisibility());
		}

		// A cart row for USER is written straight into the cart table.
		GetCartModel.CartModel row = new GetCartModel.CartModel();
		row.cart_details_id = "5001";
		row.signup_login_id = USER;
		row.cart_details_item_name = "Pune";
		new DBHelper(d).InsertShop(row, DBHelper.CART_TABLE_NAME);
		// Pausing and resuming lets the Dashboard read the cart again; the one row brings the
		// count to 1.
		c.pause().resume();
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void refreshRefetchesBothListsEvenWithAFreshCache() throws Exception {
		Dashboard d = openDashboard();
		// Both caches are seeded so the wait can tell refetched data ("Nashik", "Stories for the
		// Unborn") from what was stored.
		prefs().edit().putString("WS_Data", CACHED_WS).putString("BCD_Data", CACHED_BCD).commit();
		d.findViewById(R.id.btn_menu_right).performClick();
		d.findViewById(R.id.btnRefresh).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.lay_menu).getVisibility());
		waitFor(() -> prefs().getString("WS_Data", "").contains("Nashik")
				&& prefs().getString("BCD_Data", "").contains("Stories for the Unborn"));
		assertNotEquals("", prefs().getString("WS_Sync_Date", ""));
		assertNotEquals("", prefs().getString("BCD_Sync_Date", ""));
		assertEquals(4, grid(d, R.id.gridview_workshop).getAdapter().getCount());
	}

	@Test
	public void expiredCacheIsRefetchedAndFreshCacheIsShownAsStored() throws Exception {
		// A cache older than three days counts as expired: three days plus a minute ago is past
		// that limit, while three days minus five minutes is within it, and the five minutes allow
		// for the time the test takes to run.
		long day = TimeUnit.DAYS.toMillis(1), minute = TimeUnit.MINUTES.toMillis(1);
		String expired = date(System.currentTimeMillis() - 3 * day - minute);
		String fresh = date(System.currentTimeMillis() - 3 * day + 5 * minute);
		prefs().edit().putString("WS_Sync_Date", expired).putString("WS_Data", CACHED_WS)
				.putString("BCD_Sync_Date", fresh).putString("BCD_Data", CACHED_BCD).commit();

		Dashboard d = openDashboard();
		waitFor(() -> grid(d, R.id.gridview_workshop).getAdapter().getCount() == 4);
		// The fresh book cache is bound as stored: one "Cached Book" item, with its date and data
		// left unchanged.
		assertEquals(1, grid(d, R.id.gridview_bookcd).getAdapter().getCount());
		assertTrue(row(grid(d, R.id.gridview_bookcd), 0).startsWith("Cached Book"));
		// The expired workshop cache was fetched again, so its sync date changed.
		assertNotEquals(expired, prefs().getString("WS_Sync_Date", ""));
		assertEquals(fresh, prefs().getString("BCD_Sync_Date", ""));
		assertEquals(CACHED_BCD, prefs().getString("BCD_Data", ""));
	}

	@Test
	public void serverErrorTypeIsShownInADialogAndNeitherCachedNorBound() throws Exception {
		Dashboard d = openDashboard();
		String cached = prefs().getString("WS_Data", "");
		// The message under messagelist.message is shown, and the error reply neither overwrites
		// WS_Data nor rebinds the grid.
		d.PopulateWS("{\"type\":\"ERR_TECH\",\"messagelist\":{\"message\":\"Service is down\"}}", true);
		assertEquals("Service is down", latestAlertMessage());
		assertEquals(cached, prefs().getString("WS_Data", ""));
		assertEquals(4, grid(d, R.id.gridview_workshop).getAdapter().getCount());

		// Other error types are shown too; an expired session counts as an error but is not shown.
		d.PopulateBCD("{\"type\":\"error\",\"messagelist\":{}}", true);
		// With an empty messagelist the general network error text is shown.
		assertEquals("Network Error! Please try again later.", latestAlertMessage());
		// The session-expired reply adds no dialog, so the count of shown dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		d.PopulateBCD("{\"type\":\"ERR_BUSS\",\"messagelist\":{\"message\":\"Session has been expired, please log in again\"}}", true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(4, grid(d, R.id.gridview_bookcd).getAdapter().getCount());
	}

	@Test
	public void withoutANetworkTheLoadShowsCheckYourConnection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Dashboard d = openDashboard(false).get();
		waitFor(() -> "Please check your internet connection.".equals(latestAlertMessage()));
		// Nothing is bound and nothing is cached while offline.
		assertEquals(null, grid(d, R.id.gridview_workshop).getAdapter());
		assertEquals("", prefs().getString("WS_Data", ""));
	}

	@Test
	public void typingBeforeTheGridsAreBoundDoesNotCrash() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Dashboard d = openDashboard(false).get();
		((EditText) d.findViewById(R.id.edit_search)).setText("Pune");
		idle();
		assertEquals(null, grid(d, R.id.gridview_workshop).getAdapter());
	}

	@Test
	public void searchWithCapitalsFiltersBothGridsAndATapOpensTheBookShown() throws Exception {
		Dashboard d = openDashboard();
		EditText search = d.findViewById(R.id.edit_search);
		search.setText("Pune");
		waitFor(() -> grid(d, R.id.gridview_workshop).getAdapter().getCount() == 1);
		search.setText("Audio");
		waitFor(() -> grid(d, R.id.gridview_bookcd).getAdapter().getCount() == 2);
		item(grid(d, R.id.gridview_bookcd), 0).findViewById(R.id.btn_avlNow).performClick();
		assertEquals("203", ((BookCDModelSync.bookcd) next(d, BooksCDDetails.class).getSerializableExtra("Item")).product_id);
	}

	@Test
	public void workshopWithAnEmptyPriceListShowsItsPlaceAndDates() throws Exception {
		// The sync date is the current one, so this cache is used; the entry has an empty new_info
		// and no fees.
		prefs().edit().putString("WS_Sync_Date", CommonUtils.getDateInFormat()).putString("WS_Data", "{\"success\":1,"
				+ "\"workshop_list\":[{\"workshop_location\":\"Satara\",\"workshop_fromdate\":\"2027-08-01\","
				+ "\"workshop_todate\":\"2027-08-02\",\"new_info\":[]}]}").commit();
		Dashboard d = openDashboard();
		// Dates stored as yyyy-MM-dd show as dd-MMM-yyyy, so 2027-08-01 reads 01-Aug-2027.
		assertTrue(row(grid(d, R.id.gridview_workshop), 0).startsWith("Satara | 01-Aug-2027 to 02-Aug-2027"));
		WorkshopList w = start(WorkshopList.class, open(d, "View All", 0, WorkshopList.class));
		assertTrue(row(w.findViewById(R.id.list_workshop), 0).startsWith("Satara | 01-Aug-2027 to 02-Aug-2027"));
	}

	@Test
	public void bookCDGridRowsShareOneImageLoader() throws Exception {
		Dashboard d = openDashboard();
		// Eight cell views over the four books may add at most one Picasso-Dispatcher thread; more
		// would mean more than one loader was built.
		long before = loaderThreads();
		for (int k = 0; k < 8; k++)
			item(grid(d, R.id.gridview_bookcd), k % 4);
		assertTrue(loaderThreads() - before <= 1);
	}

	// ---------------------------------------------------------------- helpers

	static long loaderThreads() {
		// Counts the live threads named "Picasso-Dispatcher".
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
	}

	static String date(long millis) {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
	}

	static String latestAlertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog and is left out; any other dialog yields null, so
		// waitFor keeps polling.
		return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
				? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}
}
