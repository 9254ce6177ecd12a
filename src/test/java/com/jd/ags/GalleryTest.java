/*
 * Robolectric tests of the gallery screen reached from the dashboard. The video list sends a row's
 * video to the player app and shares its watch link. When no app resolves the player intent, a
 * dialog is shown instead. The image grids enlarge a tapped image until Close or Back hides it.
 * Each test opens the screen through openFromDashboard, then waits for its lists to fill, because
 * their adapters arrive after background work.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends Screens {

	/**
	 * Picasso's content provider is set up before each test because Robolectric does not create
	 * manifest providers on its own.
	 */
	@Rule
	public final TestRule providers = providers();

	/**
	 * The list is returned only once it has an adapter and at least one laid-out row, so callers
	 * can use getChildAt on it. waitFor idles the main looper while polling and fails after 60 s.
	 */
	private static ListView videoList(VideoImageGalleryList gallery) {
		ListView list = gallery.findViewById(R.id.list_video);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	@Test
	public void videoGalleryPlaysInThePlayerAppAndSharesTheLink() {
		VideoImageGalleryList gallery = openFromDashboard("Video Gallery", VideoImageGalleryList.class);
		// When opened from the "Video Gallery" entry, the screen shows its video layout.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layVideo).getVisibility());
		ListView list = videoList(gallery);
		assertEquals(3, list.getAdapter().getCount());

		// a player app is installed
		Intent player = YouTubeStandalonePlayer.createVideoIntent(gallery, "", "", 0, false, false);
		// Only the action of the player intent is needed. Registering a ResolveInfo for that
		// action makes the package manager report an installed app that can handle it.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "player.app";
		app.activityInfo.name = "player.app.Player";
		shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(player.getAction()), app);

		// Row 1 holds the second video, so both the played intent and the share link carry the
		// second sample id.
		View row = list.getChildAt(1);
		row.findViewById(R.id.btnPlay).performClick();
		// The player is started for a result, so it is read from the for-result queue rather than
		// with getNextStartedActivity.
		ShadowActivity.IntentForResult played = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(player.getAction(), played.intent.getAction());
		assertEquals("sampleVid02", played.intent.getStringExtra("videoId"));

		// Share wraps an ACTION_SEND intent in a chooser. The inner intent's text is the watch URL
		// built from the same video id.
		row.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.youtube.com/watch?v=sampleVid02", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noPlayerAppShowsTheServiceMissingDialog() {
		VideoImageGalleryList gallery = openFromDashboard("Video Gallery", VideoImageGalleryList.class);
		videoList(gallery).getChildAt(0).findViewById(R.id.btnPlay).performClick();

		// No ResolveInfo is registered in this test, so tapping play starts nothing. A showing
		// dialog whose message contains "missing" takes its place.
		assertEquals(null, shadowOf(gallery).getNextStartedActivityForResult());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("missing"));
	}

	@Test
	public void imageGalleryEnlargesATappedImageUntilClosedOrBack() {
		// The same activity class shows images when opened from "Image Gallery", and its video
		// layout is then GONE.
		VideoImageGalleryList gallery = openFromDashboard("Image Gallery", VideoImageGalleryList.class);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.layImage).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.layVideo).getVisibility());
		ViewGroup info = gallery.findViewById(R.id.gridview_infoimage);
		ViewGroup events = gallery.findViewById(R.id.gridview_eventimage);
		// Both grids fill asynchronously, so the test waits for rows in each before reading their
		// adapter counts.
		waitFor(() -> info.getChildCount() > 0 && events.getChildCount() > 0);
		assertEquals(3, ((android.widget.AdapterView<?>) info).getAdapter().getCount());
		assertEquals(2, ((android.widget.AdapterView<?>) events).getAdapter().getCount());
		View large = gallery.findViewById(R.id.lay_Image_large);

		// A tap in either grid shows the same large view.
		info.getChildAt(0).findViewById(R.id.img_img).performClick();
		assertEquals(View.VISIBLE, large.getVisibility());
		click(large, "Close");
		assertEquals(View.GONE, large.getVisibility());

		events.getChildAt(0).findViewById(R.id.img_img).performClick();
		assertEquals(View.VISIBLE, large.getVisibility());
		// The first Back only hides the large image and keeps the screen open. The second Back
		// finishes the screen.
		gallery.onBackPressed();
		assertEquals(View.GONE, large.getVisibility());
		assertFalse(gallery.isFinishing());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
	}
}
