package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void newUserGoesToFirstTimeRegistrationAfterOneSecond() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Registration1Time.class.getName(), next.getComponent().getClassName());
	}
}
