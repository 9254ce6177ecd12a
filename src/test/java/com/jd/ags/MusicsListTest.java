/*
 * Robolectric tests of the music store player. Tapping a track in the fourth list plays it with
 * its title, times and controls. Previous and next wrap around the list, and a track change leaves
 * one seek bar poller thread. A track that fails to load closes the wait dialog and shows a toast.
 * Before each test, ShadowMediaPlayer learns each track's length and reports every player the
 * screen creates. player() is therefore the newest one. playFourthList sets the music field that
 * the @After cleanup reads.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.MusicsList;
import com.elvania.prakritiprakashan.gsapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicsListTest extends Screens {

	// the fourth list's tracks, as MusicsList names them, with their lengths in seconds
	private static final String TRACK = "http://audio.example/songs/music/folder4/";
	/**
	 * These URLs must equal the data sources the screen sets, or ShadowMediaPlayer has no media
	 * info to match them.
	 */
	private static final String[] TRACKS = { TRACK + "01_Garbhvati%20Ish-Prarthna.mp3",
			TRACK + "02_Shishu%20Ashirvachan.mp3", TRACK + "03_Garbhvati%20Geet.mp3" };
	/**
	 * The lengths line up with TRACKS by index. For example, 198 s shows as "03 : 18" and 182 s as
	 * "03 : 02".
	 */
	private static final int[] SECONDS = { 198, 301, 182 };

	/**
	 * The create listener fills this in creation order, so the last entry is the player made most
	 * recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private MusicsList music;

	@Before
	public void registerTracks() {
		// MediaInfo takes the duration in milliseconds, hence the factor of 1000. The second
		// argument is a preparation delay of zero.
		for (int i = 0; i < TRACKS.length; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACKS[i]),
					new ShadowMediaPlayer.MediaInfo(SECONDS[i] * 1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The player and the seek bar pollers outlive the screen; leave them paused and ended. */
	@After
	public void stopPlayback() {
		// Only the newest player is paused, through the screen's own button, and only when a test
		// opened the screen.
		if (music != null && player().isPlaying())
			music.findViewById(R.id.playpauseBtn).performClick();
		// Pollers are found as threads whose class is nested in MusicsList, so their names start
		// with "MusicsList$".
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(MusicsList.class.getName() + "$"))
				t.interrupt();
	}

	/** The screen's seek bar pollers that still run. */
	private static long pollers() {
		// Only threads that are still alive are counted.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(MusicsList.class.getName() + "$")).count();
	}

	private MediaPlayer player() {
		// This throws if no player has been created yet, so callers first wait inside
		// playFourthList.
		return players.get(players.size() - 1);
	}

	/** Taps a track of the fourth list and waits until it plays. */
	private ListView playFourthList(int track) {
		music = openFromDashboard("Music Store", MusicsList.class);
		ListView list = music.findViewById(R.id.musicList4);
		// The fourth list has three rows. The position and id passed to performItemClick are both
		// the row index.
		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(track), track, track);
		waitFor(() -> player().isPlaying());
		return list;
	}

	@Test
	public void aTappedTrackPlaysWithItsTimesAndControls() {
		playFourthList(0);
		int[] lists = { R.id.musicList1, R.id.musicList2, R.id.musicList3, R.id.musicList4, R.id.musicList5 };
		int[] pagers = { R.id.viewPager1, R.id.viewPager2, R.id.viewPager3, R.id.viewPager4, R.id.viewPager5 };
		int[] counts = { 11, 6, 7, 3, 4 };
		// The five lists hold 11, 6, 7, 3 and 4 tracks, and each has a pager with two pages.
		for (int i = 0; i < 5; i++) {
			assertEquals(counts[i], ((ListView) music.findViewById(lists[i])).getAdapter().getCount());
			assertEquals(2, ((ViewPager) music.findViewById(pagers[i])).getAdapter().getCount());
		}

		assertEquals(DataSource.toDataSource(TRACKS[0]), shadowOf(player()).getDataSource());
		View mediaView = music.findViewById(R.id.mediaView);
		assertEquals(View.VISIBLE, mediaView.getVisibility());
		assertEquals("1. Garbhvati Ish-Prarthna", text(music, R.id.songName));
		assertEquals("03 : 18", text(music, R.id.totalTime));
		// Moving the looper 65 s ahead brings the simulated position to 65 000 ms. The
		// current-time label reads "01 : 05" once a poller updates it, hence the wait.
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		waitFor(() -> text(music, R.id.currentTime).equals("01 : 05"));

		View playPause = music.findViewById(R.id.playpauseBtn);
		playPause.performClick();
		assertFalse(player().isPlaying());
		playPause.performClick();
		assertTrue(player().isPlaying());

		View loop = music.findViewById(R.id.loopBtn);
		// Each tap on the loop button flips the player's looping and records the mode in the
		// button's tag.
		loop.performClick();
		assertTrue(player().isLooping());
		assertEquals("loop", loop.getTag());
		loop.performClick();
		assertFalse(player().isLooping());
		assertEquals("noloop", loop.getTag());

		// Close hides the media view but leaves playback running.
		click(mediaView, "Close");
		assertEquals(View.GONE, mediaView.getVisibility());
		assertTrue(player().isPlaying());
	}

	@Test
	public void previousAndNextWrapAroundTheList() {
		playFourthList(0);

		// From track 0, previous wraps to the last track (index 2). Next from there wraps back to
		// index 0.
		music.findViewById(R.id.previousBtn).performClick();
		waitFor(() -> player().isPlaying() && text(music, R.id.songName).equals("3. Garbhvati Geet"));
		assertEquals(DataSource.toDataSource(TRACKS[2]), shadowOf(player()).getDataSource());
		assertEquals("03 : 02", text(music, R.id.totalTime));

		music.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> player().isPlaying() && text(music, R.id.songName).equals("1. Garbhvati Ish-Prarthna"));
		assertEquals(DataSource.toDataSource(TRACKS[0]), shadowOf(player()).getDataSource());
	}

	@Test
	public void nextLeavesOneSeekBarPoller() {
		playFourthList(0);
		music.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> player().isPlaying() && text(music, R.id.songName).equals("2. Shishu Ashirvachan"));
		// The first track's poller must end so that exactly one remains. waitFor retries because
		// the old thread may take time to stop.
		waitFor(() -> pollers() == 1);
	}

	@Test
	public void anUnreachableTrackClosesTheWaitDialog() {
		// The error is tied to the second track's data source, so the first tap still plays
		// normally.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TRACKS[1]), new IOException("unreachable"));
		ListView list = playFourthList(0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The wait dialog shows right after the tap and closes when loading fails, and the failure
		// toast follows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Unable to load music", ShadowToast.getTextOfLatestToast());
	}
}
