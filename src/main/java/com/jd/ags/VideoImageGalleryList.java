/*
 * Shows either a YouTube video list or two image grids, picked by the boolean "Video" intent extra
 * (true by default), all built from one gallery response. onCreate binds the views, hides the
 * full-size image overlay and calls RefreshData. RefreshData either reads the response cached in
 * the "AppDelegate" preferences or, when that is missing or expired, fetches it through an
 * ApiCallAsyncTask whose delegate passes the body to PopulateGD. PopulateGD parses the response,
 * caches it when it came from the network, and hands the string lists to VideoListAdapter or
 * ImageListAdapter. Video rows open the standalone YouTube player or a share chooser, and a tapped
 * grid image fills the overlay, which the back key closes before leaving the activity.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.jd.ags.model.GetGalleriesModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.ui.TouchImageView;
import com.jd.ags.ui.TwoWayAbsListView;
import com.jd.ags.ui.TwoWayGridView2;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoImageGalleryList extends Activity {

	Activity activity;
	ListView list_videos;
	ResponseParser responseParser;
	/**
	 * Filled only by PopulateGD: arrVideos in video mode, and arrImgInfo and arrImgEvent in image
	 * mode, each holding the URL strings from the response.
	 */
	ArrayList<String> arrImgInfo, arrImgEvent, arrVideos;
	SharedPreferences SP;
	TopBarHandler topbar;
	/**
	 * Set once in onCreate and read by PopulateGD to decide which lists of the shared response get
	 * shown.
	 */
	boolean isVideo = true;

	LinearLayout layVideo, layImage;
	TwoWayGridView2 gridEventImg, gridInfoImg;

	RelativeLayout lay_Image_large;
	TouchImageView img_large;
	/** Start the player. */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	/** Show error message. */
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoimagegallery_list);

		// Reset before reading the extra, so a missing extra always means video mode.
		isVideo = true;
		if (getIntent().hasExtra("Video"))
			isVideo = getIntent().getExtras().getBoolean("Video");

		activity = this;

		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);

		topbar = new TopBarHandler(this);

		list_videos = (ListView) findViewById(R.id.list_video);
		layVideo = (LinearLayout) findViewById(R.id.layVideo);
		layImage = (LinearLayout) findViewById(R.id.layImage);
		gridInfoImg = (TwoWayGridView2) findViewById(R.id.gridview_infoimage);
		gridEventImg = (TwoWayGridView2) findViewById(R.id.gridview_eventimage);
		lay_Image_large = (RelativeLayout) findViewById(R.id.lay_Image_large);
		img_large = (TouchImageView) findViewById(R.id.img_large);

		// Must come after the findViewById calls because it uses lay_Image_large; the overlay
		// starts hidden and the back-key flag starts false.
		CloseClick(null);

		if (isVideo == false) {
			layVideo.setVisibility(View.GONE);
			layImage.setVisibility(View.VISIBLE);
		} else {
			layVideo.setVisibility(View.VISIBLE);
			layImage.setVisibility(View.GONE);
		}

		RefreshData();
	}

	public void RefreshData() {
		videogalleryApi();
	}

	/**
	 * True while the full-size overlay is visible; onBackPressed uses it to close the overlay
	 * instead of finishing the activity.
	 */
	boolean isLargeImageOpened = false;

	public void CloseClick(View v) {
		isLargeImageOpened = false;
		lay_Image_large.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (isLargeImageOpened) {
			CloseClick(null);
		} else {
			super.onBackPressed();
		}
	}

	private void videogalleryApi() {

		// The cache is used only when both keys are non-empty and CommonUtils.isDateExpired
		// rejects the stored date; one cached response serves both video and image mode.
		String GD_sync_date = SP.getString("GD_Sync_Date", "");
		String GD_data = SP.getString("GD_Data", "");
		if (GD_sync_date.length() > 0 && GD_data.length() > 0
				&& !CommonUtils.isDateExpired(GD_sync_date)) {
			PopulateGD(GD_data, false);
		} else {

			GetGalleriesModel GetGalleryReq = new GetGalleriesModel();
			ApiCallAsyncTask apiCallAsyncTask = GetGalleryReq
					.GetGalleriesCallAsyncTask(activity);
			// The progress dialog cannot be dismissed, and onApiCancelled does nothing, so a
			// cancelled call leaves the lists unfilled.
			apiCallAsyncTask.setProgressBarCancellable(false);
			apiCallAsyncTask.setProgressBarMessage("Please wait...");
			apiCallAsyncTask.setApiCallAsyncTaskDelegate(new videoApiResult());
			apiCallAsyncTask.execute();
		}
	}

	/**
	 * GDresp is the raw response body; toSaveGD is true only on the network path, so a cached body
	 * is never rewritten with a new date.
	 */
	public void PopulateGD(String GDresp, boolean toSaveGD) {
		try {
			responseParser = new ResponseParser(activity);
			GetGalleriesModel galleriesResp = responseParser
					.GetGalleryResponse(GDresp);

			// A body the parser cannot read returns with no message and writes nothing to the
			// cache.
			if (galleriesResp == null) {
				return;
			}

			if (galleriesResp.success == 1) {
				// Caching happens only after success == 1, so a failed response never replaces a
				// good cached one.
				if (toSaveGD) {
					SharedPreferences.Editor editor = SP.edit();
					String cur_date = CommonUtils.getDateInFormat();
					editor.putString("GD_Sync_Date", cur_date);
					editor.putString("GD_Data", GDresp);
					editor.commit();
				}

				if (isVideo == true) {

					arrVideos = new ArrayList<String>();

					if (galleriesResp.video_gallery != null) {
						arrVideos = galleriesResp.video_gallery;
						populateList();

					} else
						Toast.makeText(activity,
								"Unable to load videos, Please retry",
								Toast.LENGTH_SHORT).show();
				} else {
					arrImgInfo = new ArrayList<String>();
					arrImgEvent = new ArrayList<String>();

					// Each grid is filled on its own; one missing gallery still lets the other
					// show, and a message appears only when both are missing.
					if (galleriesResp.informative_gallery != null) {
						arrImgInfo = galleriesResp.informative_gallery;
						populateInfoGallery();
					}
					if (galleriesResp.event_gallery != null) {
						arrImgEvent = galleriesResp.event_gallery;
						populateEventGallery();
					}

					if (galleriesResp.informative_gallery == null
							&& galleriesResp.event_gallery == null)
						Toast.makeText(activity,
								"Unable to load gallery, Please retry",
								Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(activity,
						"Unable to load videos, Please retry",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Log.d("", "");
			Toast.makeText(activity,
					"Unable to load videos, Please retry",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void populateList() {
		VideoListAdapter homelist = new VideoListAdapter(
				VideoImageGalleryList.this, arrVideos);
		list_videos.setAdapter(homelist);
		// The divider height is in pixels, not dp.
		list_videos.setDividerHeight(20);

	}

	public void populateInfoGallery() {
		ImageListAdapter homelist = new ImageListAdapter(
				VideoImageGalleryList.this, arrImgInfo);
		gridInfoImg.setAdapter(homelist);

	}

	public void populateEventGallery() {
		ImageListAdapter homelist = new ImageListAdapter(
				VideoImageGalleryList.this, arrImgEvent);
		gridEventImg.setAdapter(homelist);

	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * Returns fallback for a null or empty text or for text Integer.parseInt rejects, e.g.
	 * parseInt("12x", 0) gives 0.
	 */
	private int parseInt(String text, int fallback) {
		if (!TextUtils.isEmpty(text)) {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
			}
		}
		return fallback;
	}

	public void OpenVideo(String id_str) {
		String videoId = "";
		videoId = id_str;
		// The empty text makes parseInt return its fallback 0, so playback starts at 0 ms.
		int startTimeMillis = parseInt("", 0) * 1000;
		boolean autoplay = false;
		boolean lightboxMode = false;

		Intent intent = null;

		intent = YouTubeStandalonePlayer.createVideoIntent(
				VideoImageGalleryList.this, "YOUR_YOUTUBE_API_KEY", videoId,
				startTimeMillis, autoplay, lightboxMode);

		if (intent != null) {
			// queryIntentActivities finds no handler when the YouTube service is absent, and the
			// error dialog then offers to install or update it.
			if (canResolveIntent(intent)) {
				startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
			} else {
				// Could not resolve the intent - must need to install or update
				// the YouTube API service.
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(
						this, REQ_RESOLVE_SERVICE_MISSING).show();
			}
		}
	}

	public void ShareVideo(String id_str) {
		try {
			// Builds a plain watch link from the same id the thumbnail uses; a failure to start
			// the chooser is only logged.
			String shareLink = "https://www.youtube.com/watch?v=" + id_str;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "AGS");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
			startActivity(Intent.createChooser(shareIntent,
					"Share video link"));
		} catch (Exception ex) {
			Log.d("", "");
		}

	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getPackageManager()
				.queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	public class VideoListAdapter extends BaseAdapter {

		private final String YouTubeUrlPart1 = "https://img.youtube.com/vi/", YouTubeUrlPart2 = "/hqdefault.jpg";

		Context context;
		private LayoutInflater inflater = null;

		ArrayList<String> videos;

		/**
		 * videos is kept by reference, and getCount reads its size on every call.
		 */
		public VideoListAdapter(Activity context, ArrayList<String> _videos) {
			this.context = context;
			videos = _videos;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public class Holder {
			ImageView img_videogallery, img_share;
			Button btnPlay;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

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
			// Standard holder pattern: a recycled row already carries its Holder in its tag, and
			// only fresh rows are inflated and looked up.
			Holder holder = null;
			View vi = convertView;
			try {
				if (convertView != null) {
					vi = convertView;
					holder = (Holder) vi.getTag();
				} else {
					vi = inflater.inflate(R.layout.list_item_videogallery,
							parent, false);
					holder = new Holder();
					vi.setTag(holder);

					holder.img_videogallery = (ImageView) vi
							.findViewById(R.id.img_videogallery);
					holder.img_share = (ImageView) vi
							.findViewById(R.id.btnShare);
					holder.btnPlay = (Button) vi.findViewById(R.id.btnPlay);

				}

				holder.btnPlay.setTag("" + position);

				// the video id is the last path segment of the stored link
				String temp[] = videos.get(position).split("/");

				// String.split drops trailing empty strings, so a link ending in "/abc123/" still
				// yields "abc123"; the thumbnail URL is then YouTubeUrlPart1 + "abc123" +
				// YouTubeUrlPart2.
				final String id = temp[temp.length - 1];
				String videoPath = YouTubeUrlPart1 + id + YouTubeUrlPart2;

				Picasso.get()
						.load(CommonUtils.GetValidURL(videoPath))
						.into(holder.img_videogallery);

				// Listeners are set again on every bind because a recycled row may now show a
				// different video, and the final id captures this row's value.
				holder.btnPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OpenVideo(id);
					}
				});

				holder.img_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareVideo(id);
					}
				});

			} catch (Exception e) {
				// Any failure leaves the row partly bound but still returns it, so the list keeps
				// its item count.
				Log.d("Error=", "" + e.getMessage());
			}
			return vi;
		}
	}

	public class ImageListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		Context context;
		ArrayList<String> images;

		/**
		 * Computed once per adapter from the screen size and applied to every cell.
		 */
		float density = 0, width = 0, height = 0;

		public ImageListAdapter(Activity context, ArrayList<String> _images) {
			this.context = context;
			images = _images;

			density = (context).getResources().getDisplayMetrics().density;
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) this.context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			// Example with a 1080x1920 screen at densityDpi 480 (factor 3): width is 1080 - 30 =
			// 1050 px and height is (1920 - 522) / 2 = 699 px, half of the height that remains
			// after 174 dp.
			width = metrics.widthPixels - dpToPx(10);
			height = (metrics.heightPixels - (int) dpToPx(174)) / 2.0F;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public class Holder {
			ImageView img_image;
			LinearLayout llmain;
		}

		/**
		 * densityDpi divided by the 160 dpi default gives the scale; dp 10 at 480 dpi gives 30.0.
		 */
		public float dpToPx(int dp) {
			return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		}

		@Override
		public int getCount() {
			return images.size();
		}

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
			Holder holder = null;
			View vi = convertView;
			try {
				if (convertView != null) {
					vi = convertView;
					holder = (Holder) vi.getTag();
				} else {
					vi = inflater.inflate(R.layout.grid_item_image, parent,
							false);
					holder = new Holder();
					vi.setTag(holder);

					holder.img_image = (ImageView) vi.findViewById(R.id.img_img);
					holder.llmain = (LinearLayout) vi
							.findViewById(R.id.lay_main);
				}

				// The cast assumes the row sits in a TwoWayGridView2; if it fails, the outer catch
				// logs it and the row is returned without an image or listener.
				TwoWayAbsListView.LayoutParams layParam = (TwoWayAbsListView.LayoutParams) holder.llmain
						.getLayoutParams();
				if (layParam != null) {

					layParam.width = (int) width;
					layParam.height = (int) height;
					holder.llmain.setLayoutParams(layParam);
				}
				try {
					String imgURL = CommonUtils.GetValidURL(images
							.get(position));

					NetworkUtils.isNetworkAvailable(context);

					// Load errors, OutOfMemoryError included, are caught here so the click
					// listener below is still attached.
					Picasso.get().load(imgURL).into(holder.img_image);
				} catch (Exception ex) {
					Log.d("", "");
				} catch (OutOfMemoryError ex) {
					Log.d("", "");
				}

				// Shows the overlay and sets isLargeImageOpened before the load, so back closes
				// the overlay even if the image never arrives.
				holder.img_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							lay_Image_large.setVisibility(View.VISIBLE);
							isLargeImageOpened = true;
							Picasso.get()
									.load(CommonUtils
											.GetValidURL(images.get(position)))
									.into(img_large);
						} catch (Exception ex) {
							Log.d("", "");
						} catch (OutOfMemoryError ex) {
							Log.d("", "");
						}
					}
				});

			} catch (Exception e) {
				Log.d("Error=", "" + e.getMessage());
			}
			return vi;
		}
	}

	/**
	 * Runs after the async call; the body is handed to PopulateGD with saving enabled, which is
	 * the only place the cache gets written.
	 */
	private class videoApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(ApiResponseModel apiResponse) {
			PopulateGD(apiResponse.getResponseData(), true);
		}

		@Override
		public void onApiCancelled() {
		}
	}
}
