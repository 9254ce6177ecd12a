/*
 * Runs the app's home screen: it registers itself in MyApp.DashBoardContext, loads workshop and
 * book/CD lists, binds them to two grids and plays a looping audio track. Each list is read from
 * SharedPreferences when its cached JSON and sync date are present and not expired. Otherwise an
 * ApiCallAsyncTask fetches it, and its delegate parses the reply, caches it on success and binds
 * it. The search box filters both grid adapters, and clearing it rebinds the stored full lists.
 * Audio pauses when GlobalHandler's shared activity count drops to zero and resumes on the next
 * start, and click handlers open other screens, passing lists or flags as extras.
 */
package com.jd.ags;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.elvania.prakritiprakashan.gsapp.MusicsList;
import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.listitems.BookCDAdapter;
import com.jd.ags.listitems.WorkshopAdapter;
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.ui.TwoWayGridView;
import com.jd.ags.utils.CommonUtils;

import java.util.ArrayList;

public class Dashboard extends Activity implements SearchView.OnQueryTextListener{

	TopBarHandler topbar;
	TwoWayGridView  gridview_workshop,gridview_bookcd;
	LinearLayout lay_btn1;

	MediaPlayer player;
	/**
	 * Set true after playback starts or resumes and false after a pause or stop; onStart and
	 * GlobalHandler read it so start is not requested while already playing.
	 */
	boolean isPlayin = false;
	MediaPlayer.OnCompletionListener onMediaComplete;

	GlobalHandler GH;
	
	EditText mSearchView;
	
	SharedPreferences SP;
	Activity activity;
	ResponseParser responseParser;
	WorkshopModelSync wsModel;
	BookCDModelSync bcdModel;
	BookCDModelSync bcdModelSearch;
	/**
	 * Only ProgressClass creates it and sets its message; PopulateWS and PopulateBCD dismiss it if
	 * it is showing.
	 */
	ProgressDialog PD;
	
	/**
	 * Full lists from the last bind. Clearing the search rebinds them and the list screens receive
	 * them as extras, so they are null until data loads.
	 */
	ArrayList<BookCDModelSync.bookcd> arrBookCD;
	ArrayList<WorkshopModelSync.workshop> arrWS;
	WorkshopAdapter workshopadapter;
	BookCDAdapter bookcdadapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		// GlobalHandler casts this static reference to Dashboard to pause and resume audio from
		// any activity, so it must be set before other screens report their start or stop.
		MyApp.DashBoardContext = this;
		
		activity = this;
		
		// Same preference file Login writes the user details to.
		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
		
		topbar = new TopBarHandler(this);
		// Created here rather than lazily because onStart calls it unconditionally right after
		// onCreate.
		GH = new GlobalHandler(this);
		
		 gridview_workshop = (TwoWayGridView) findViewById(R.id.gridview_workshop);
		 gridview_bookcd = (TwoWayGridView) findViewById(R.id.gridview_bookcd);
		 lay_btn1 = (LinearLayout) findViewById(R.id.lay_btn1);
		 
		 mSearchView = (EditText)findViewById(R.id.edit_search);
		 
		 // A layout without edit_search leaves the search unwired instead of failing.
		 if(mSearchView!=null)
		 {						
			mSearchView.addTextChangedListener(new TextWatcher() {
	 
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					// An empty box rebinds the full stored lists with new adapters, which drops
					// any filter. Non-empty text filters the adapters already bound, if any.
					if (TextUtils.isEmpty(s)) 
					{
			            BindBookCD(arrBookCD);
			            BindWorkshop(arrWS);
			        } 
					else 
					{
			            if(workshopadapter!=null)
			            	workshopadapter.getFilter().filter(s.toString());
			            if(bookcdadapter!=null)
			            	bookcdadapter.getFilter().filter(s.toString());
			        }
				}
	 
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 
				}
	 
				@Override
				public void afterTextChanged(Editable s) {
				}
		 });
		}
		 
		RefreshData();
		PlayAudio();
	}
	
	/**
	 * Each call starts a new ProgressClass, so both lists are reloaded and rebound every time.
	 */
	public void RefreshData()
	{
		new ProgressClass().execute(0);
	}
	
	/**
	 * doInBackground does no work; the task only defers workshopAPI and bookcdAPI to
	 * onPostExecute, where preference reads and binding run on the main thread.
	 */
	public class ProgressClass extends AsyncTask<Integer, Integer, Void> 
	{
		
		 @Override
		 protected void onPreExecute() 
		 {
			 super.onPreExecute();
			 if(PD==null)
					PD = new ProgressDialog(Dashboard.this);
				PD.setMessage("Please wait...");
		 }

		 @Override
		 protected Void doInBackground(Integer... params) 
		 {
			 return null;
		 }
 
		 @Override
		 protected void onPostExecute(Void result) 
		 {
			 super.onPostExecute(result);
			 // Both loaders run back to back and each may post its own network task, so the two
			 // grids can fill in either order.
			 workshopAPI();
			 bookcdAPI();
	      }
   }
	
	/**
	 * The list travels as a Serializable ArrayList extra, so its elements must serialize. A null
	 * list is sent as it is, and any failure is caught and logged with an empty message.
	 */
	public void BookCDClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this, BooksCDList.class);
			iWS.putExtra("BookCDData", arrBookCD);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	
	public void ContactUsClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this, ContactUs.class);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	
	public void WorkshopList(View view)
	{
		try
		{
			Intent iWS = new Intent(this, WorkshopList.class);
			iWS.putExtra("WSData", arrWS);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	
	/**
	 * The clicked view's tag holds a position that indexes the full arrWS list. A missing or
	 * non-numeric tag, or an out-of-range position, ends in the catch and nothing opens.
	 */
	public void WorkshopListDetails(View view)
	{
		try
		{
			int position = Integer.parseInt(view.getTag().toString());
			Intent iWSD = new Intent(this, WorkshopDetails.class);
            iWSD.putExtra("Item", arrWS.get(position));
            startActivity(iWSD);
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	
	/******************* Parsed data ****************************/
	private void feedbackAPI()
	{
		ApiCallAsyncTask apiTask = new FeedbackModelSync().GetFeedbackCallAsyncTask(activity);
        apiTask.setProgressBarCancellable(false);
        apiTask.setProgressBarMessage("Please wait...");
        apiTask.setApiCallAsyncTaskDelegate(new feedbackApiResult());
        apiTask.execute();
	}
	/**
	 * Parses the feedback reply and, only when success is 1, hands the Marathi, Hindi and English
	 * lists to their bind methods; a null parse result is ignored.
	 */
	private class feedbackApiResult implements ApiCallAsyncTaskDelegate 
	{
		public void apiCallResult(ApiResponseModel response) 
		{
			responseParser = new ResponseParser(activity);
            FeedbackModelSync fbModel =  responseParser.FeedbackResponse(response.getResponseData());
            if(fbModel==null) return;
            if(fbModel.success==1)
            {
            	BindFeedBackM(fbModel.marathi_feedback);
            	BindFeedBackH(fbModel.hindi_feedback);
    			BindFeedBackE(fbModel.english_feedback);
            }
        }
	
		@Override
		public void onApiCancelled() 
		{
			
		}
	}
	/**
	 * Example: a WS_Sync_Date that isDateExpired accepts, with non-empty WS_Data, is parsed with
	 * saveInPrefs false. The stamp is therefore not renewed and the cache expires on its original
	 * date. An empty value or an expired date sends the request to the network.
	 */
	private void workshopAPI()
	{
		try
		{
			// Use the cached workshop data unless it is missing or expired
			String savedSyncDate = SP.getString("WS_Sync_Date", "");
			String savedWS_Data = SP.getString("WS_Data", "");
			if(savedSyncDate.length()>0 && savedWS_Data.length()>0
					&& !CommonUtils.isDateExpired(savedSyncDate))
			{
				PopulateWS(savedWS_Data, false);
			}
			else
			{
				// The task owns its progress display, set to non-cancellable here, and hands the
				// reply to workshopApiResult.
				ApiCallAsyncTask apiTask = new WorkshopModelSync().GetWorkshopCallAsyncTask(activity);
		        apiTask.setProgressBarCancellable(false);
				apiTask.setProgressBarMessage("Please wait...");
		        apiTask.setApiCallAsyncTaskDelegate(new workshopApiResult());
		        apiTask.execute();
			}			
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	private class workshopApiResult implements ApiCallAsyncTaskDelegate 
	{
		public void apiCallResult(ApiResponseModel response) 
		{
            PopulateWS(response.getResponseData(), true);
        }
		@Override
		public void onApiCancelled() 
		{
			
		}
	}
	
	/**
	 * Shared by the cache and network paths. saveInPrefs is true only for network data, and only a
	 * success of 1 is stored, so a failed or unparsable reply never overwrites a good cache.
	 */
	public void PopulateWS(String aJson, boolean saveInPrefs)
	{
		try
		{
			
	    	// Closes the ProgressClass dialog before any early return from parsing.
	    	if(PD!=null && PD.isShowing())
	    		PD.dismiss();
	    	responseParser = new ResponseParser(activity);
            wsModel = responseParser.WorkshopResponse(aJson);
            if(wsModel==null) return;
            if(wsModel.success==1)
            {
            	if(saveInPrefs)
            	{
            		SharedPreferences.Editor editor = SP.edit();
	            	// isDateExpired later reads this getDateInFormat stamp, so both must use the
	            	// same date format.
	            	editor.putString("WS_Sync_Date", CommonUtils.getDateInFormat());
	            	editor.putString("WS_Data",aJson);
	                // Commit the edits...
	            	editor.commit();
            	}            	
            	BindWorkshop(wsModel.workshop_list);
            }
	                
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
	 /**
	  * Replaces the stored full list and builds a fresh adapter, which drops any active filter;
	  * the search watcher relies on this to reset the grid.
	  */
	 public void BindWorkshop(ArrayList<WorkshopModelSync.workshop> arrWS)
	 {
		 try
		 {
			 this.arrWS = arrWS;
			 workshopadapter = new WorkshopAdapter(activity, arrWS);
			 gridview_workshop.setAdapter(workshopadapter);	
			 setupSearchView();
		 }
		 catch(Exception ex)
		 {
			 Log.d("", "");
		 }
	 }
	/**
	 * Same cache-or-fetch rule as workshopAPI, keyed by BCD_Sync_Date and BCD_Data. It has no
	 * surrounding try, so an exception here propagates to onPostExecute.
	 */
	private void bookcdAPI()
	{
		// Use the cached book/CD data unless it is missing or expired
		String savedSyncDate = SP.getString("BCD_Sync_Date", "");
		String savedBCD_Data = SP.getString("BCD_Data", "");
		if(savedSyncDate.length()>0 && savedBCD_Data.length()>0
				&& !CommonUtils.isDateExpired(savedSyncDate))
		{
			PopulateBCD(savedBCD_Data, false);
		}
		else
		{
			ApiCallAsyncTask apiTask = new BookCDModelSync().GetBOOKCDCallAsyncTask(activity);
	        apiTask.setProgressBarCancellable(false);
	        apiTask.setProgressBarMessage("Please wait...");
	        apiTask.setApiCallAsyncTaskDelegate(new bookcdApiResult());
	        apiTask.execute();
		}		
	}
	private class bookcdApiResult implements ApiCallAsyncTaskDelegate 
	{
		public void apiCallResult(ApiResponseModel response) 
		{
            PopulateBCD(response.getResponseData(), true);
        }
		@Override
		public void onApiCancelled() 
		{
			
		}
	}
	/**
	 * Book/CD counterpart of PopulateWS: only a parsed reply with success 1 is cached, under the
	 * BCD keys, and bound.
	 */
	public void PopulateBCD(String aJson, boolean saveInPrefs)
	{
		try
		{
	    	if(PD!=null && PD.isShowing())
	    		PD.dismiss();
	    	responseParser = new ResponseParser(activity);
            bcdModel = responseParser.BookCDResponse(aJson);
            if(bcdModel==null)return;
            if(bcdModel.success==1)
            {
            	if(saveInPrefs)
            	{
            		SharedPreferences.Editor editor = SP.edit();
	            	editor.putString("BCD_Sync_Date", CommonUtils.getDateInFormat());
	            	editor.putString("BCD_Data",aJson);
	                // Commit the edits...
	            	editor.commit();
            	}            	
            	BindBookCD(bcdModel.book_cd_list);
            }
	                
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}	
	public void BindFeedBackE(ArrayList<FeedbackModelSync.feedback> arrF)
	{
	}
	public void BindFeedBackH(ArrayList<FeedbackModelSync.feedback> arrF)
	{
	}
	
	public void BindFeedBackM(ArrayList<FeedbackModelSync.feedback> arrF)
	{
	}
	/**
	 * Stores the list even when it is null, but only a non-null list replaces the adapter. On
	 * null, the grid keeps its current items while arrBookCD becomes null.
	 */
	public void BindBookCD(ArrayList<BookCDModelSync.bookcd> arrBookCD)
	 {
		 try
		 {
			 this.arrBookCD = arrBookCD;
			 if(arrBookCD!=null)
			 {
				 bookcdadapter = new BookCDAdapter(activity, arrBookCD);
				 gridview_bookcd.setAdapter(bookcdadapter);
			 }		   	
		 }
		 catch(Exception ex)
		 {
			 Log.d("", "");
		 }
	 }
	
	public void BookCDGridItemClick(View view)
	 {
		try
		{
			// The tag is the row position in the grid's list, which a search may have filtered.
			int position = Integer.parseInt(view.getTag().toString());
			Intent iWSD = new Intent(this, BooksCDDetails.class);
            // Taking the item from the adapter keeps the tag position and the item aligned with
            // what the filtered grid shows.
            iWSD.putExtra("Item", (BookCDModelSync.bookcd) bookcdadapter.getItem(position));
            startActivity(iWSD);
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	 }
	
	/**
	 * Sets the music stream to full volume, loads the bundled track into a new MediaPlayer, starts
	 * it and keeps it looping through the completion listener.
	 */
	public void PlayAudio()
	{
		try
		{

			// Restart playback whenever the track ends
			onMediaComplete = new MediaPlayer.OnCompletionListener()
			{
 
			   @Override
			   public void onCompletion(MediaPlayer mp) {
					   // In the completed state, start() replays the same prepared player from the
					   // beginning.
					   player.start();
			   }
 
		   };
			
			AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Flag 0 changes the device music volume without showing the system volume panel.
			aManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) , 0);			
			
		    player = new MediaPlayer();
		    AssetFileDescriptor descriptor = null;
		    // openFd works only for assets stored uncompressed. If any step from here throws,
		    // player stays created but unprepared and isPlayin stays false.
		    descriptor = getAssets().openFd("gayatri_mantra.mp3");
		    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		    // The player keeps its own copy of the descriptor, so ours is closed at once.
		    descriptor.close();
		    player.prepare();
		    
		    player.setVolume(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
		                     aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		    player.start();
		    
		    isPlayin = true;
		    player.setOnCompletionListener(onMediaComplete); 
		}
		catch(Exception ex)
		{
			Log.d("Exception=", ex.getMessage());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		StopAudio();
	}
	
	/**
	 * Stops, resets and releases the player, then nulls it so ResumeAudio and PauseAudio skip it;
	 * playing again needs PlayAudio.
	 */
	public void StopAudio()
	{
		try
		{
			
			if(player!=null)
			{
				player.stop();
				player.reset();
				player.release();
				player=null;
			}				
			
			isPlayin = false;
			
		}
		catch(Exception ex)
		{
			
		}
	}
	/**
	 * Continues a paused player from its current position; with no player nothing happens and
	 * isPlayin is left as it was.
	 */
	public void ResumeAudio()
	{
		try
		{
			if(player!=null)
			{
				player.start();
				isPlayin = true;
			}			
			
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Pausing keeps the position and resources, so ResumeAudio continues where playback left off.
	 */
	public void PauseAudio()
	{
		try
		{
			
			if(player!=null)
			{
				player.pause();
				isPlayin = false;
			}				
			
		}
		catch(Exception ex)
		{
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart count each time the screen returns to the foreground.
		CommonUtils.UpdateCartCount(this);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// OnResumeHandler raises the shared count and already resumes audio when it is not
		// playing, so the check below then finds isPlayin true and does not start it twice.
		GH.OnResumeHandler();
		
		if(!isPlayin)
			ResumeAudio();
	}


    @Override
    protected void onStop() 
    {
        super.onStop();      
        
        GH.OnPauseHandler();
        
        // OnPauseHandler has already decremented the count and paused at zero; for example,
        // Dashboard alone going to the background moves the count from 1 to 0.
        if(MyApp.ActivityCount==0)
        	PauseAudio();
    }
    
    /**
     * Dispatches on the clicked view's numeric tag: 1 toggles the sub-menu, 2 to 5 open screens,
     * and any other value does nothing.
     */
    public void DashBoardButtonClick(View v)
    {
    	
    	try
    	{
    		int tag = Integer.parseInt(v.getTag().toString());
    		
    		switch(tag)
    		{
    			case 1:
    			{
    				// lay_btn1's own tag holds its state, 1 for shown and 0 for hidden, and must
    				// be numeric in the layout or parseInt throws into the silent catch. For
    				// example, tag 1 hides it and sets the tag to 0.
    				if( Integer.parseInt(lay_btn1.getTag().toString())==1 )
    				{
    					lay_btn1.setVisibility(View.GONE);
    					lay_btn1.setTag(0);
    				}
    				else
    				{
    					lay_btn1.setTag(1);
    					lay_btn1.setVisibility(View.VISIBLE);
    				}
    				break;
    			}
    			case 2:
    			{
    				startActivity( new Intent(Dashboard.this, BooksCDList.class));
    				break;	
    			}    			
    			case 3:
    			{
    				startActivity( new Intent(Dashboard.this, SuccessStories.class));
    				break;	
    			}
    			case 4:
    			{
    				startActivity( new Intent(Dashboard.this, AboutUs.class));
    				break;	
    			}
    			case 5:
    			{
    				startActivity( new Intent(Dashboard.this, ContactUs.class));
    				break;	
    			}
    			default:
    				break;
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
    
    public void WorkshopClick(View v)
    {
    	try
    	{
    		// WorkshopList reads its list from the WSData extra, as the View All button sends it.
    		WorkshopList(v);
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
    
    public void SubMenuClick(View v)
    {
    	    try
    	{
			int tag = Integer.parseInt(v.getTag().toString());    		
    		Intent i = new Intent(Dashboard.this, DD_Reiki.class);
    		// The tag value becomes the Index extra that DD_Reiki reads: 1 shows Divya Dhyan and
    		// anything else shows Reiki.
    		i.putExtra("Index",tag);
    		startActivity(i);
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
    
    public void VideoGalleryClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this,VideoImageGalleryList.class);
			// The same gallery screen shows either videos or images, chosen by this Video flag;
			// ImageGalleryClick sends false.
			iWS.putExtra("Video", true);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
    
    public void MusicStoreClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this, MusicsList.class);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
    
    public void ImageGalleryClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this,VideoImageGalleryList.class);
			iWS.putExtra("Video", false);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
    
    public void TestimonialsClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this,TestimonialsList.class);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}
    
    public void BlogsClick(View view)
	{
		try
		{
			Intent iWS = new Intent(this,BlogsList.class);
			startActivity(iWS);	
		}
		catch(Exception ex)
		{
			Log.d("", "");
		}
	}

	/**
	 * Applies the same rule as the search box watcher: empty text rebinds the stored lists and
	 * other text filters the current adapters. Returning true marks the change as handled.
	 */
	@Override
	public boolean onQueryTextChange(String newText) 
	{
		if (TextUtils.isEmpty(newText)) 
		{
            BindBookCD(arrBookCD);
            BindWorkshop(arrWS);
        } 
		else 
		{
            if(workshopadapter!=null)
            	workshopadapter.getFilter().filter(newText.toString());
            if(bookcdadapter!=null)
            	bookcdadapter.getFilter().filter(newText.toString());
        }
		return true;
	}

	/**
	 * Returning false leaves submit handling to the SearchView's default action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	private void setupSearchView() 
	{
    }
}
