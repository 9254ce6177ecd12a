package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.stub.BackendStub;
import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share (not a test): a class that extends it has the backend stand-in started, and
 * its helpers open screens, find views, read texts and wait for background work.
 */
public abstract class Screens {

	/** The user openDashboard logs in, and cached lists a test can store in its place. */
	static final String USER = "dash-user-1";
	static final String CACHED_WS = "{\"success\":1,\"workshop_list\":[{\"workshop_id\":\"901\",\"workshop_location\":\"Cachedtown\"}]}";
	static final String CACHED_BCD = "{\"success\":1,\"book_cd_list\":[{\"product_id\":\"902\",\"product_title\":\"Cached Book\"}]}";

	@BeforeClass
	public static void startBackend() {
		BackendStub.start();
	}

	/** For a @Rule: Android creates the manifest's providers (Picasso's) before any screen; Robolectric leaves it to the test. */
	static TestRule providers() {
		return new ExternalResource() {
			@Override
			protected void before() {
				Robolectric.setupContentProvider(PicassoProvider.class);
			}
		};
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppDelegate", 0);
	}

	/** The saved profile of a logged-in user; the caller adds to it and commits. */
	static SharedPreferences.Editor logIn(String id) {
		return prefs().edit().putBoolean("IsLoggedIn", true).putString(Constants.signup_login_id, id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTasks, Retrofit, filters) finish and runs what it posts to the main thread. */
	static void waitFor(BooleanSupplier done) {
		assertTrue("timed out", poll(done, true));
	}

	/** Checks the condition every 20 ms for at most 60 s, running the main looper first when idle is set. */
	static boolean poll(BooleanSupplier done, boolean idle) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			if (idle)
				idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A logged-in user's start: SplashScreen opens the Dashboard after 2 s. */
	static Dashboard openDashboard() {
		return openDashboard(true).get();
	}

	static ActivityController<Dashboard> openDashboard(boolean waitForGrids) {
		logIn(USER).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class, next(splash, Dashboard.class)).setup();
		Dashboard d = c.get();
		if (waitForGrids)
			waitFor(() -> grid(d, R.id.gridview_workshop).getAdapter() != null
					&& grid(d, R.id.gridview_bookcd).getAdapter() != null);
		return c;
	}

	/** Starts the Dashboard, clicks the view with the text and starts the screen it opens. */
	static <T extends Activity> T openFromDashboard(String text, Class<T> screen) {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		click(dashboard, text);
		Intent next = next(dashboard, screen);
		while (shadowOf(dashboard).getNextStartedActivityForResult() != null)
			;
		return start(screen, next);
	}

	/** The activity's next started screen, which must be the given one. */
	static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T startNext(Activity a, Class<T> screen) {
		return start(screen, next(a, screen));
	}

	/** Clicks the index-th button with the text and returns the screen it opens. */
	static Intent open(Activity a, String text, int index, Class<?> screen) {
		button(a, text, index).performClick();
		return next(a, screen);
	}

	static Button button(Activity a, String text, int index) {
		List<Button> found = showing(a.getWindow().getDecorView(), Button.class, text, new ArrayList<>());
		assertTrue("no view shows " + text, found.size() > index);
		return found.get(index);
	}

	/** Clicks the first view under the root that shows the text. */
	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		List<TextView> found = showing(root, TextView.class, text, new ArrayList<>());
		assertFalse(text, found.isEmpty());
		found.get(0).performClick();
	}

	private static <V extends TextView> List<V> showing(View v, Class<V> kind, String text, List<V> found) {
		if (kind.isInstance(v) && text.equals(((TextView) v).getText().toString()))
			found.add(kind.cast(v));
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				showing(((ViewGroup) v).getChildAt(k), kind, text, found);
		return found;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** A new view of one row of a list or grid, as its adapter makes it. */
	static View item(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	/** The shown texts of one row of a list or grid, joined with " | ". */
	static String row(AdapterView<?> list, int position) {
		StringBuilder sb = new StringBuilder();
		texts(item(list, position), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				texts(((ViewGroup) v).getChildAt(k), sb);
	}
}
