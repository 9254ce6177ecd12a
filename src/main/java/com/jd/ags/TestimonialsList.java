/*
 * Shows customer feedback in three language tabs, loaded either from a cached copy in the
 * "AppDelegate" preferences or from a fresh API download. onCreate finds the views and calls
 * RefreshData, which goes to feedbackAPI. The cached path parses the stored text straight away;
 * the other path starts an ApiCallAsyncTask whose delegate passes the raw response back to
 * PopulateFB. A successful parse selects tab 1, and ButtonClick later switches tabs from each
 * button's tag. TopBarHandler's refresh button clears FB_Sync_Date and calls RefreshData, which
 * forces a new download.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.listitems.FeedbackAdapterNew;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.model.GetBlogsModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.CommonUtils;

import java.util.ArrayList;

public class TestimonialsList extends Activity {

	ResponseParser responseParser;
	Activity activity;
	/**
	 * Holds the list for the selected tab; PopulateList reassigns it from feedbackModel.
	 */
	ArrayList<FeedbackModelSync.feedback> arrTest;
	FeedbackAdapterNew feedbackadapter;
	/**
	 * Stays null until PopulateFB parses a response; PopulateList reads its three language lists.
	 */
	FeedbackModelSync feedbackModel;
	/**
	 * The same preferences file that TopBarHandler edits, holding FB_Sync_Date and the raw FB_Data
	 * text.
	 */
	SharedPreferences SP;

	ListView list_test;
	Button btnE, btnH, btnM;
	TopBarHandler topbar;
	ArrayList<GetBlogsModel.BlogModel> arrBlogs;
	LinearLayout llMain;

	// =========== ON CREATE
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.testimonials_list_new);
	        
	        activity = TestimonialsList.this;
	        SP = activity.getSharedPreferences("AppDelegate", MODE_PRIVATE);
	        // Built after setContentView so that its findViewById lookups search this activity's
	        // layout.
	        topbar = new TopBarHandler(TestimonialsList.this);
	        
	        
	       
	        btnE = (Button) findViewById(R.id.btn_English);
			btnH = (Button) findViewById(R.id.btn_Hindi);
			btnM = (Button) findViewById(R.id.btn_Marathi);
			list_test = (ListView) findViewById(R.id.list_testimonials);
			llMain = (LinearLayout) findViewById(R.id.lay_main);
	        
	        // Runs after all views are found, because the cached path fills list_test and llMain
	        // before onCreate returns.
	        RefreshData();
	        
	    }
	
	
	
	
	
	/**
	 * Public so that TopBarHandler's refresh button can call it after clearing FB_Sync_Date, which
	 * makes feedbackAPI skip the cache.
	 */
	public void RefreshData() {
		feedbackAPI();

	}

	// ===========================================================================
	

	public void ButtonClick(View view) {

		// The clicked view must carry a numeric tag, for example "2" for the Hindi tab; a
		// non-numeric tag throws NumberFormatException.
		int TabIndex = Integer.parseInt(view.getTag().toString());
		PopulateListData(TabIndex);

	}

	public void ResetButtons() {
		// Every button gets the inactive background with active-colour text; PopulateListData then
		// swaps these two colours on the selected button.
		btnE.setBackgroundColor(getResources().getColor(
				R.color.btn_color_inactive));
		btnH.setBackgroundColor(getResources().getColor(
				R.color.btn_color_inactive));
		btnM.setBackgroundColor(getResources().getColor(
				R.color.btn_color_inactive));

		btnE.setTextColor(getResources().getColor(R.color.btn_color_active));
		btnH.setTextColor(getResources().getColor(R.color.btn_color_active));
		btnM.setTextColor(getResources().getColor(R.color.btn_color_active));
	}

	// Top Menu button clicks - End

	// ===========================================================================

	public void PopulateListData(int tabIndex) {
		// Resetting first leaves only one button highlighted; an index outside 1 to 3 leaves all
		// three inactive.
		ResetButtons();

		switch (tabIndex) {
		case 1:
			btnE.setBackgroundColor(getResources().getColor(
					R.color.btn_color_active));
			btnE.setTextColor(getResources().getColor(
					R.color.btn_color_inactive));
			break;
		case 2:
			btnH.setBackgroundColor(getResources().getColor(
					R.color.btn_color_active));
			btnH.setTextColor(getResources().getColor(
					R.color.btn_color_inactive));
			break;
		case 3:
			btnM.setBackgroundColor(getResources().getColor(
					R.color.btn_color_active));
			btnM.setTextColor(getResources().getColor(
					R.color.btn_color_inactive));
			break;
		}

		/**
		 * Call method to populate the list on particular tab index
		 */
		PopulateList(tabIndex);
	}

	public void PopulateList(int tabIndex) {

		// feedbackModel must be loaded before this runs. An index outside 1 to 3 keeps the previous
		// arrTest.
		switch (tabIndex) {
		case 1:
			arrTest = feedbackModel.english_feedback;
			break;
		case 2:
			arrTest = feedbackModel.hindi_feedback;
			break;
		case 3:
			arrTest = feedbackModel.marathi_feedback;
			break;
		}

		// A null or empty list hides the ListView rather than showing an empty adapter.
		if (arrTest != null && arrTest.size() > 0) {
			feedbackadapter = new FeedbackAdapterNew(TestimonialsList.this,
					arrTest);
			list_test.setAdapter(feedbackadapter);
			list_test.setDividerHeight(20);
			list_test.setVisibility(View.VISIBLE);
		} else {
			list_test.setVisibility(View.GONE);
		}

	}

	// ======================================================

		@Override
		protected void onResume() {
			super.onResume();

			// Refresh the cart count on every on Resume
			CommonUtils.UpdateCartCount(TestimonialsList.this);
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		// =============================== API CALL START
		// =========================================================================

		private void feedbackAPI() {

			// Missing keys come back as empty strings, so an absent cache fails the length checks
			// below.
			String lastSyncDate = SP.getString("FB_Sync_Date", "");
			String feedbackData = SP.getString("FB_Data", "");

			if (lastSyncDate.length() > 0 && feedbackData.length() > 0
					&& (CommonUtils.isDateExpired(lastSyncDate) == false)) {
				// Cached text is passed with isFreshDownload false, so the stored sync date is not
				// rewritten and the cache age still counts from the last download.
				PopulateFB(feedbackData,false);
			} else {
				FeedbackModelSync obj = new FeedbackModelSync();
				ApiCallAsyncTask apiCallAsyncTask = obj
						.GetFeedbackCallAsyncTask(activity);
				// The progress dialog cannot be dismissed; the result arrives through
				// feedbackApiResult.
				apiCallAsyncTask.setProgressBarCancellable(false);
				apiCallAsyncTask.setProgressBarMessage("Please wait...");
				apiCallAsyncTask
						.setApiCallAsyncTaskDelegate(new feedbackApiResult());
				apiCallAsyncTask.execute();
			}
		}

		// ============================================================================
		// it parses the response.
		// ============================================================================

		public void PopulateFB(String feedbackData,boolean isFreshDownload) {
			try {
				responseParser = new ResponseParser(activity);
				feedbackModel = responseParser.FeedbackResponse(feedbackData);

				if (feedbackModel == null) {
					return;
				}

				// A parsed response with success other than 1 is neither cached nor shown.
				// feedbackModel still holds it, though.
				if (feedbackModel.success == 1) {
					// Only downloaded data is stored: the date from CommonUtils.getDateInFormat
					// plus the raw text, so the next feedbackAPI call can reuse them; commit
					// writes synchronously.
					if (isFreshDownload) {
						SharedPreferences.Editor prefsEditor = SP.edit();
						prefsEditor.putString("FB_Sync_Date",
								CommonUtils.getDateInFormat());
						prefsEditor.putString("FB_Data", feedbackData);
						prefsEditor.commit();
					}
					// The main layout is shown only after a successful parse, and tab 1 (English)
					// is selected.
					llMain.setVisibility(View.VISIBLE);
					PopulateListData(1);
				}
			} catch (Exception e) {
				Log.d("", "");
			}
		}

		// ============================================================================
		// get the response from server
		// it calls PopulateFB method to parse the response and shows it in
		// list
		// ============================================================================

		private class feedbackApiResult implements ApiCallAsyncTaskDelegate {

			/**
			 * Cancellation does nothing, so the screen keeps whatever it showed before.
			 */
			@Override
			public void onApiCancelled() {

			}

			@Override
			public void apiCallResult(ApiResponseModel result) {
				// The raw response text is marked as fresh so that PopulateFB caches it on
				// success.
				PopulateFB(result.getResponseData(),true);
			}
		}

	// =============================== API CALL END
	// =========================================================================
}
