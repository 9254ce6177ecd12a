/*
 * Robolectric tests that Dashboard starts the mantra asset when it opens, and that the shared
 * MyApp.ActivityCount pauses and resumes that audio as counted screens stop and restart. Before
 * each test the asset is registered with ShadowMediaPlayer, so the shadow player can prepare it
 * and play it.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioTest extends Screens {

	private DataSource mantra;

	/** A new process starts with no counted screens; the asset is known to the player by its offset. */
	@Before
	public void registerMantra() throws IOException {
		// ActivityCount is static and outlives each test, so it is reset first; otherwise counts
		// left by earlier tests would carry over.
		MyApp.ActivityCount = 0;
		DataSource.setFileDescriptorTransform((fd, offset) -> "gayatri_mantra.mp3@" + offset);
		AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd("gayatri_mantra.mp3");
		mantra = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		asset.close();
		// MediaInfo(3000, 0) describes a 3000 ms track with no preparation delay, so playback
		// starts at once.
		ShadowMediaPlayer.addMediaInfo(mantra, new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void dashboardPlaysTheMantraWhenItStarts() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

		assertTrue(dashboard.player.isPlaying());
		assertTrue(dashboard.isPlayin);
		assertEquals(mantra, shadowOf(dashboard.player).getDataSource());
		assertEquals(1, MyApp.ActivityCount);
	}

	@Test
	public void audioPausesWhenAboutUsStopsAsTheLastCountedScreenAndResumesWhenItStarts() {
		ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class).setup();
		Dashboard dashboard = home.get();
		click(dashboard, "About Us");
		ActivityController<AboutUs> about = Robolectric.buildActivity(AboutUs.class, next(dashboard, AboutUs.class)).setup();
		// After the Dashboard stops, AboutUs is still counted, so the count stays 1 and the audio
		// keeps playing.
		home.pause().stop();
		assertEquals(1, MyApp.ActivityCount);
		assertTrue(dashboard.player.isPlaying());

		// Stopping AboutUs takes the count to 0, which pauses the Dashboard's player and clears
		// isPlayin.
		about.pause().stop();
		assertEquals(0, MyApp.ActivityCount);
		assertFalse(dashboard.player.isPlaying());
		assertFalse(dashboard.isPlayin);

		// restart runs onRestart and onStart, counting AboutUs again and resuming the player.
		about.restart();
		assertEquals(1, MyApp.ActivityCount);
		assertTrue(dashboard.player.isPlaying());
	}
}
