package com.jd.ags;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the activity of the manifest's MAIN/LAUNCHER filter, in Robolectric,
 * against the backend stand-in, then follows the screens it opens and prints what each one shows.
 * Not part of the test run (pom.xml excludes it); run it with
 *   mvn -B -q test -Dtest=StartApp                          (a new user: splash, then registration)
 *   mvn -B -q test -Dtest=StartApp -Dstart.loggedIn=true    (a logged-in user: splash, then the dashboard)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Screens {

	@Rule
	public final TestRule providers = providers();

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("start.loggedIn")) // the profile Login saves for the stand-in's demo user
			logIn("1").putString("signup_login_user_name", "Demo User").putString("signup_login_email", "demo@example.com")
					.putString("signup_login_city", "Pune").commit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			intent = settle(screen);
			System.out.println("\n== " + screen.getClass().getSimpleName() + " (" + screen.getClass().getName() + ")");
			print(screen.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				System.out.println("  (dialog) " + shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	/** Runs the screen until it opens another (returned) or has been quiet for a while (null). */
	static Intent settle(Activity screen) throws InterruptedException {
		int quiet = 0;
		for (int step = 0; step < 300 && quiet < 30; step++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				return next;
			boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
		return null;
	}

	/** Prints the shown texts: labels, [buttons], {field hints}, list and grid rows, loaded pages. */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				collect(list.getAdapter().getView(i, null, list), row);
				System.out.println(indent + "- " + row);
			}
		} else if (v instanceof WebView) {
			System.out.println(indent + "(page " + ((WebView) v).getUrl() + ")");
		} else if (v instanceof TextView) {
			String shown = shown((TextView) v);
			if (!shown.isEmpty())
				System.out.println(indent + shown);
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				print(((ViewGroup) v).getChildAt(k), indent);
		}
	}

	static void collect(View v, StringBuilder row) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String shown = v instanceof TextView ? shown((TextView) v) : "";
		if (!shown.isEmpty())
			row.append(row.length() > 0 ? " | " : "").append(shown);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				collect(((ViewGroup) v).getChildAt(k), row);
	}

	static String shown(TextView t) {
		String text = t.getText().toString().trim();
		if (t instanceof EditText)
			return text.isEmpty() ? (t.getHint() == null ? "{ }" : "{" + t.getHint() + "}") : "{" + text + "}";
		if (text.isEmpty())
			return "";
		return t instanceof Button ? "[" + text + "]" : text;
	}
}
