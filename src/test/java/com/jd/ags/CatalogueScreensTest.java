/*
 * Drives the catalogue screens reached from the Dashboard and checks their views, adapter rows and
 * the Intent extras passed onward. Each test opens a Dashboard through the shared Screens base,
 * follows a button or grid cell to a screen, and asserts on what is bound. Cached JSON lives in
 * shared preferences under WS_Data, BCD_Data and FB_Data with matching sync dates, and tests
 * overwrite these to tell shown cache apart from refreshed data. The helpers at the end read which
 * radio or price row is checked from its background drawable, and build a WorkshopDetails straight
 * from the first workshop in stubs/backend/data/workshops.json with some fields replaced.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.webkit.WebView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** WorkshopList, WorkshopDetails, BooksCDList, BooksCDDetails, TestimonialsList and BlogsList, reached from the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest extends Screens {

	/**
	 * The rule returned by Screens.providers() wraps every test in this class.
	 */
	@Rule
	public final TestRule providers = providers();

	@Test
	public void workshopListShowsTheListSearchesRefreshesAndOpensDetails() throws Exception {
		Dashboard d = openDashboard();
		// Index 0 picks the first "View All" button, the one leading to WorkshopList; index 1
		// leads to BooksCDList.
		WorkshopList w = start(WorkshopList.class, open(d, "View All", 0, WorkshopList.class));
		AdapterView<?> list = w.findViewById(R.id.list_workshop);
		assertEquals(4, list.getAdapter().getCount());
		// The third row (index 2) reads location, date range and button label in that order.
		assertEquals("Mumbai(Online Single) | 02-May-2027 to 04-May-2027 | Details", row(list, 2));
		assertEquals("file:///android_asset/WSDetails/ws_details.html",
				shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, w.findViewById(R.id.btn_menu_search).getVisibility());

		EditText search = w.findViewById(R.id.edit_search);
		search.setText("nagpur");
		// Lowercase "nagpur" still matches "Nagpur", so the filter ignores case; the wait allows
		// for the adapter being swapped later rather than at once.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(row(list, 0).startsWith("Nagpur | 14-Jun-2027"));
		// Clearing the text restores all four rows with no wait, so the empty-search path rebinds
		// at once.
		search.setText("");
		assertEquals(4, list.getAdapter().getCount());

		// The old adapter is kept so the wait below can see that refresh installed a new one, not
		// just that preferences changed.
		ListAdapter before = (ListAdapter) list.getAdapter();
		// The seeded cache must differ from the server data, so that "Nashik" appearing in WS_Data
		// proves the refresh fetched again.
		prefs().edit().putString("WS_Data", CACHED_WS).commit();
		// The refresh button sits in the right-hand menu, which has to be opened first.
		w.findViewById(R.id.btn_menu_right).performClick();
		w.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> prefs().getString("WS_Data", "").contains("Nashik") && list.getAdapter() != before);
		assertEquals(4, list.getAdapter().getCount());

		// The second row carries workshop 102, which reaches WorkshopDetails as the serialized
		// "Item" extra.
		item(list, 1).findViewById(R.id.btnWS).performClick();
		Intent i = next(w, WorkshopDetails.class);
		assertEquals("102", ((WorkshopModelSync.workshop) i.getSerializableExtra("Item")).workshop_id);
	}

	@Test
	public void workshopDetailsShowsHeaderAndFixedPricesChosenWithRadioClicked() throws Exception {
		Dashboard d = openDashboard();
		// Workshop 0 is Pune, whose four fixed fees are all set, so the fixed price panel is used.
		WorkshopDetails w = details(d, 0);
		assertEquals("Pune (07-Mar-2027 to 08-Mar-2027)", text(w, R.id.txt_wslocation));
		assertEquals("Hall 2, Community Centre, FC Road, Pune", text(w, R.id.txtWSDetails_location));
		assertEquals("10:00 AM to 5:00 PM", text(w, R.id.txtWSDetails_durationtime));
		assertEquals("Two days of garbh sanskar practice: music, meditation and diet for parents-to-be.",
				text(w, R.id.txtWSDetails_details).trim());
		assertEquals("98000 00001", text(w, R.id.txtWSDetails_contact));
		assertEquals(View.VISIBLE, w.findViewById(R.id.priceDetailsView).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.dynamicPriceDetailsView).getVisibility());
		assertEquals("Rs. 1500", text(w, R.id.txt_amt_min_Book));
		assertEquals("Rs. 2500", text(w, R.id.txt_amt_min_Book_couple));
		assertEquals("Rs. 2500", text(w, R.id.txt_amt_single));
		assertEquals("Rs. 4000", text(w, R.id.txt_amt_couple));
		// The first radio whose fee is set starts checked: here all four are set, so radio 1.
		assertEquals(1, checkedRadio(w));
		// Clicks go to the radioBTN ids while the check is read from the radio ids; the order 3,
		// 2, 4, 1 shows that each click moves the single check wherever it was.
		int[] buttons = { R.id.radioBTN1, R.id.radioBTN2, R.id.radioBTN3, R.id.radioBTN4 };
		for (int tag : new int[] { 3, 2, 4, 1 }) {
			w.findViewById(buttons[tag - 1]).performClick();
			assertEquals(tag, checkedRadio(w));
		}

		// Only the full single fee is set: the others show NA, and a click on them changes nothing.
		w = details(d, 1);
		assertEquals("NA", text(w, R.id.txt_amt_min_Book));
		assertEquals("NA", text(w, R.id.txt_amt_couple));
		assertEquals("Rs. 1200", text(w, R.id.txt_amt_single));
		// With only the full single fee set, the first radio with a fee is the third.
		assertEquals(3, checkedRadio(w));
		w.findViewById(R.id.radioBTN1).performClick();
		assertEquals(3, checkedRadio(w));
	}

	@Test
	public void workshopDetailsWithAllZeroFeesListsTheNewInfoPrices() throws Exception {
		Dashboard d = openDashboard();
		// Workshop 2 has all four fixed fees at zero, so the new_info price list replaces the
		// fixed panel.
		WorkshopDetails w = details(d, 2);
		ViewGroup prices = w.findViewById(R.id.dynamicPriceDetailsView);
		assertEquals(View.VISIBLE, prices.getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.priceDetailsView).getVisibility());
		// One row is inflated per new_info entry; row 0 starts checked.
		assertEquals(3, prices.getChildCount());
		assertEquals("Online Couple", text(prices.getChildAt(1), R.id.priceName));
		assertEquals("Rs. 1799", text(prices.getChildAt(1), R.id.txt_amt_min_Book));
		assertEquals(0, checkedPriceRow(prices));
		// Each inflated row has its own radioBTN1 and radio_1, so the row is picked through its
		// child view.
		prices.getChildAt(2).findViewById(R.id.radioBTN1).performClick();
		assertEquals(2, checkedPriceRow(prices));
		// priceIndex follows the chosen row index.
		assertEquals(2, w.priceIndex);
	}

	@Test
	public void booksCDListShowsTheGridSearchesRefreshesAndOpensDetails() throws Exception {
		Dashboard d = openDashboard();
		BooksCDList b = start(BooksCDList.class, open(d, "View All", 1, BooksCDList.class));
		AdapterView<?> grid = b.findViewById(R.id.grid_books_cd);
		assertEquals(4, grid.getAdapter().getCount());
		// The grid prints the price as "Rs.350", without the space the details screen uses.
		assertEquals("Nine Months of Care (Book) | Rs.350 | View", row(grid, 0));

		EditText search = b.findViewById(R.id.edit_search);
		search.setText("Audio CD");
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertTrue(row(grid, 1).startsWith("Guided Relaxation (Audio CD)"));
		search.setText("");
		assertEquals(4, grid.getAdapter().getCount());

		// The seeded cache must lack "Morning Ragas", which the server list has, so its return
		// proves a fresh fetch.
		prefs().edit().putString("BCD_Data", CACHED_BCD).commit();
		b.findViewById(R.id.btn_menu_right).performClick();
		b.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> prefs().getString("BCD_Data", "").contains("Morning Ragas"));
		assertEquals(4, grid.getAdapter().getCount());

		// The fourth cell is product 204; startNext launches that screen so objMain can be read.
		item(grid, 3).findViewById(R.id.btn_cell_bookCD).performClick();
		BooksCDDetails details = startNext(b, BooksCDDetails.class);
		assertEquals("204", details.objMain.product_id);
	}

	@Test
	public void bookCDDetailsShowsTheItemAndInfoClickTogglesItsDescription() throws Exception {
		Dashboard d = openDashboard();
		// Tapping a book image on the Dashboard grid also opens the details screen.
		item(grid(d, R.id.gridview_bookcd), 0).findViewById(R.id.img_bookcd).performClick();
		BooksCDDetails b = startNext(d, BooksCDDetails.class);
		assertEquals("Nine Months of Care (Book)", text(b, R.id.row_books_cd_name));
		assertEquals("Rs. 350", text(b, R.id.row_books_cd_price));
		assertEquals("A month-by-month guide to diet, exercise and calm for expecting mothers.", text(b, R.id.txt_details).trim());
		View info = b.findViewById(R.id.lay_info);
		assertEquals(View.GONE, info.getVisibility());
		// The same "Information" button shows and hides lay_info in turn.
		button(b, "Information", 0).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		button(b, "Information", 0).performClick();
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void testimonialsShowEachLanguageTabAndUseTheirCache() throws Exception {
		Dashboard d = openDashboard();
		Intent toTestimonials = open(d, "Testimonials", 0, TestimonialsList.class);
		TestimonialsList t = start(TestimonialsList.class, toTestimonials);
		AdapterView<?> list = t.findViewById(R.id.list_testimonials);
		// lay_main turns visible once the testimonials have loaded.
		waitFor(() -> t.findViewById(R.id.lay_main).getVisibility() == View.VISIBLE);
		assertEquals("The workshop helped us prepare calmly for our first child. | Meera K.", row(list, 0));
		// activeTab compares the tab background with btn_color_active.
		assertTrue(activeTab(t, R.id.btn_English));
		t.findViewById(R.id.btn_Hindi).performClick();
		assertEquals("संगीत सुनकर मन शांत रहता है। | अनिल", row(list, 1));
		assertTrue(activeTab(t, R.id.btn_Hindi) && !activeTab(t, R.id.btn_English));
		t.findViewById(R.id.btn_Marathi).performClick();
		assertEquals("कार्यशाळा खूप छान होती. | प्रिया", row(list, 0));
		assertTrue(!CommonUtils.isDateExpired(prefs().getString("FB_Sync_Date", "")));

		// A fresh cache is shown as stored; the top bar's refresh fetches again.
		prefs().edit().putString("FB_Data", "{\"success\":1,\"english_feedback\":[{\"feedbacks_text\":\"Kept copy\","
				+ "\"feedbacks_person_name\":\"Cache\"}]}").commit();
		// The same Intent is reused, so this run meets the fresh FB cache written above.
		TestimonialsList again = start(TestimonialsList.class, toTestimonials);
		AdapterView<?> list2 = again.findViewById(R.id.list_testimonials);
		assertEquals("Kept copy | Cache", row(list2, 0));
		again.findViewById(R.id.btn_Hindi).performClick();
		// The stored JSON has no Hindi list, so the Hindi tab hides the list view.
		assertEquals(View.GONE, list2.getVisibility());
		again.findViewById(R.id.btn_menu_right).performClick();
		again.findViewById(R.id.btnRefresh).performClick();
		// After refresh the stored JSON holds the server's lists, including marathi_feedback,
		// which the kept copy lacked.
		waitFor(() -> list2.getAdapter().getCount() == 2);
		assertTrue(prefs().getString("FB_Data", "").contains("marathi_feedback"));
	}

	@Test
	public void blogsListShowsTheServerBlogs() throws Exception {
		Dashboard d = openDashboard();
		BlogsList b = start(BlogsList.class, open(d, "Blogs", 0, BlogsList.class));
		AdapterView<?> list = b.findViewById(R.id.list_blogs);
		// The adapter stays null until the blogs have loaded.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2025-02-14 | Why gentle music in the evening helps both mother and baby rest.", row(list, 1));
		// Blogs offer neither search nor refresh.
		assertEquals(View.GONE, b.findViewById(R.id.btn_menu_search).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.laybtnrefresh).getVisibility());
	}

	@Test
	public void searchedListsOpenTheTappedItem() throws Exception {
		Dashboard d = openDashboard();
		BooksCDList b = start(BooksCDList.class, open(d, "View All", 1, BooksCDList.class));
		AdapterView<?> grid = b.findViewById(R.id.grid_books_cd);
		((EditText) b.findViewById(R.id.edit_search)).setText("audio cd");
		waitFor(() -> grid.getAdapter().getCount() == 2);
		item(grid, 0).findViewById(R.id.btn_cell_bookCD).performClick();
		assertEquals("203", ((BookCDModelSync.bookcd) next(b, BooksCDDetails.class).getSerializableExtra("Item")).product_id);

		WorkshopList w = start(WorkshopList.class, open(d, "View All", 0, WorkshopList.class));
		AdapterView<?> list = w.findViewById(R.id.list_workshop);
		((EditText) w.findViewById(R.id.edit_search)).setText("nagpur");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Likewise, the single Nagpur row opens workshop 104 rather than the full list's first
		// workshop.
		item(list, 0).findViewById(R.id.btnWS).performClick();
		assertEquals("104", ((WorkshopModelSync.workshop) next(w, WorkshopDetails.class).getSerializableExtra("Item")).workshop_id);
	}

	// ---------------------------------------------------------------- helpers

	static WorkshopDetails details(Dashboard d, int position) {
		// Taps the "details" button of the given Dashboard workshop cell and starts the
		// WorkshopDetails it launched.
		item(grid(d, R.id.gridview_workshop), position).findViewById(R.id.btnWS).performClick();
		return startNext(d, WorkshopDetails.class);
	}

	/**
	 * A view counts as checked only when its background was inflated from
	 * R.drawable.radio_checked.
	 */
	static boolean checked(View radio) {
		return shadowOf(radio.getBackground()).getCreatedFromResId() == R.drawable.radio_checked;
	}

	/** The one checked fixed-price radio (1-4); fails when none or several are checked. */
	static int checkedRadio(Activity a) {
		int[] radios = { R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4 };
		int found = 0;
		for (int k = 0; k < radios.length; k++) {
			if (checked(a.findViewById(radios[k]))) {
				// A second checked radio fails here, because found is no longer 0.
				assertEquals(0, found);
				found = k + 1;
			}
		}
		return found;
	}

	/**
	 * Returns the index of the checked row in the new_info list, or -1 when none is checked; a
	 * second checked row fails at the assertion.
	 */
	static int checkedPriceRow(ViewGroup prices) {
		int found = -1;
		for (int k = 0; k < prices.getChildCount(); k++) {
			if (checked(prices.getChildAt(k).findViewById(R.id.radio_1))) {
				assertEquals(-1, found);
				found = k;
			}
		}
		return found;
	}

	/**
	 * The background must be a ColorDrawable, otherwise the cast throws.
	 */
	static boolean activeTab(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor() == a.getResources().getColor(R.color.btn_color_active);
	}

	@Test
	public void workshopDetailsOpensWithANullFeeOrAnEmptyPriceList() throws Exception {
		// A null minimum single fee shows "NA", so the default check moves to the next radio with
		// a fee, radio 2.
		WorkshopDetails w = workshopDetails("{\"workshop_minfeesingle\":null}");
		assertEquals("NA", text(w, R.id.txt_amt_min_Book));
		assertEquals(2, checkedRadio(w));

		// All fees zero with an empty new_info still shows the dynamic panel, just with no rows.
		w = workshopDetails("{\"workshop_minfeesingle\":\"0\",\"workshop_minfeecouple\":\"0\",\"workshop_feesingle\":\"0\","
				+ "\"workshop_feecouple\":\"0\",\"new_info\":[]}");
		ViewGroup prices = w.findViewById(R.id.dynamicPriceDetailsView);
		assertEquals(View.VISIBLE, prices.getVisibility());
		assertEquals(0, prices.getChildCount());
	}

	/** WorkshopDetails for the stand-in's first workshop (Pune) with the given fields replaced, passed on as the Dashboard does. */
	static WorkshopDetails workshopDetails(String fields) throws IOException {
		// The file holds a JSON array of workshops, and element 0 is taken.
		Gson gson = new Gson();
		JsonObject ws = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/backend/data/workshops.json")), "UTF-8"),
				JsonArray.class).get(0).getAsJsonObject();
		// JsonObject.add replaces an existing key, so each given field overrides the file's value;
		// a JSON null stays null in the model.
		gson.fromJson(fields, JsonObject.class).entrySet().forEach(e -> ws.add(e.getKey(), e.getValue()));
		// The merged object is turned into the workshop model and passed as "Item", skipping the
		// Dashboard.
		return start(WorkshopDetails.class, new Intent(RuntimeEnvironment.getApplication(), WorkshopDetails.class)
				.putExtra("Item", gson.fromJson(ws, WorkshopModelSync.workshop.class)));
	}
}
