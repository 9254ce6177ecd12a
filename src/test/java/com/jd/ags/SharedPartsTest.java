/*
 * Robolectric tests of the parts that every screen shares: the AbstractActivity helpers,
 * FeedbackAdapter cards, the application's network receiver, the API models and their failure
 * paths. Because the class extends Screens, BackendStub is started once before these tests, so the
 * signup and login calls get real replies. The reply helper at the end runs an ApiCallAsyncTask,
 * waits until its delegate receives a result and returns the body. Each test builds its own
 * Screen, a bare AbstractActivity subclass, so nothing screen-specific gets in the way.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.application.ApplicationController;
import com.jd.ags.Retrofit.RetrofitHelper;
import com.jd.ags.listitems.FeedbackAdapter;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.model.LoginModel;
import com.jd.ags.model.SIgnupModel;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.ui.TwoWayGridView;
import com.jd.ags.utils.ui.AbstractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest extends Screens {

	/** A screen built on the base activity, as callers would make one. */
	public static class Screen extends AbstractActivity {
	}

	@Test
	public void abstractActivityHelpersWorkThroughActivityHelperImpl() {
		// Each AbstractActivity helper that this test calls is expected to behave exactly as the
		// matching ActivityHelperImpl method does.
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		// The font file has to exist in the test assets, because Typeface.createFromAsset fails on
		// a missing file.
		assertNotNull(screen.createTypeFace("k55.TTF"));
		BitmapDrawable tile = (BitmapDrawable) screen.createRepeatableDrawable(R.drawable.a1);
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeY());

		EditText field = new EditText(screen);
		screen.setContentView(field);
		InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that the later assertion proves hideKeyboard hid it, not
		// that it was never shown.
		imm.showSoftInput(field, 0);
		screen.hideKeyboard(field);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		assertTrue(screen.isNetworkAvailable(screen));
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the shadow's active network info is what makes the same check then report
		// false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(screen.isNetworkAvailable(screen));

		Bundle extras = new Bundle();
		extras.putString("from", "screen");
		// goToActivity must leave the caller running and pass the bundle on as extras;
		// switchToActivity below must also finish it.
		screen.goToActivity(screen, AboutUs.class, extras);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
		assertEquals("screen", next.getStringExtra("from"));
		assertFalse(screen.isFinishing());

		screen.switchToActivity(screen, ContactUs.class, null);
		assertEquals(ContactUs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// the base activity's flag says whether a screen of the app is in front
		ActivityController<Screen> shown = Robolectric.buildActivity(Screen.class).setup();
		// The flag is expected to be true once a screen is set up, and false after that screen is
		// paused and stopped.
		assertTrue(AbstractActivity.appInForeground);
		shown.pause().stop();
		assertFalse(AbstractActivity.appInForeground);
	}

	@Test
	public void feedbackAdapterFillsScreenWideCommentCards() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		ArrayList<FeedbackModelSync.feedback> items = new ArrayList<>();
		for (String name : new String[] { "Asha", "Meera" }) {
			FeedbackModelSync.feedback item = new FeedbackModelSync().new feedback();
			// Blanks are added around the text because the card is expected to show it trimmed.
			item.feedbacks_text = "  Calm and useful, " + name + "  ";
			item.feedbacks_person_name = name;
			items.add(item);
		}
		// Null attrs are enough here; generateDefaultLayoutParams supplies the cell params.
		TwoWayGridView grid = new TwoWayGridView(screen, null);
		screen.setContentView(grid);
		FeedbackAdapter adapter = new FeedbackAdapter(screen, items);
		grid.setAdapter(adapter);
		// Idling the main looper lets the grid lay out its children, so getChildAt(0) returns a
		// card.
		shadowOf(Looper.getMainLooper()).idle();

		View card = grid.getChildAt(0);
		assertEquals("Calm and useful, Asha", ((TextView) card.findViewById(R.id.txt_feedback)).getText().toString());
		assertEquals("Asha", ((TextView) card.findViewById(R.id.txt_personname)).getText().toString());

		// a card the grid hands back is bound again and sized to the screen width less 10dp
		View again = adapter.getView(1, card, grid);
		assertEquals(card, again);
		assertEquals("Meera", ((TextView) again.findViewById(R.id.txt_personname)).getText().toString());
		// Worked example: with a densityDpi of 240, dp is 1.5 and 10dp is 15 px, so on a 480 px
		// wide screen the expected width is 465.
		float dp = screen.getResources().getDisplayMetrics().densityDpi / 160f;
		int width = screen.getResources().getDisplayMetrics().widthPixels - (int) (10 * dp);
		assertEquals(width, again.findViewById(R.id.lay_scroll_feedback).getLayoutParams().width);
	}

	@Test
	public void applicationControllerListensForNetworkChangesFromCreation() {
		// This cast holds only while the manifest names ApplicationController as the application
		// class.
		ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

		assertTrue(shadowOf(app).hasReceiverForIntent(change));
		assertEquals("NetworkInfoReceiver", shadowOf(app).getReceiversForIntent(change).get(0).getClass().getSimpleName());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The broadcast carries the current network info; the test passes as long as delivering it
		// to the receiver throws nothing.
		app.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void apiModelsPostTheSignUpAndLoginFieldsInTheirBodies() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		SIgnupModel user = new SIgnupModel();
		user.FullName = "Kavya Rao";
		// nanoTime makes the address unique for each run, so a repeated signup never reuses one.
		user.Email = "kavya" + System.nanoTime() + "@example.com";
		user.Password = "secret9";
		SIgnupModel signedUp = new ResponseParser(screen).SignUpResponse(reply(new SIgnupModel().SignupCallAsyncTask(screen, user)));
		// The server's message serves as the failure text, so a rejected signup shows why it
		// failed.
		assertEquals(signedUp.message, 1, signedUp.success);

		LoginModel loggedIn = new ResponseParser(screen).LoginResponse(reply(new LoginModel().LoginAsyncTask(screen, user.Email, "secret9")));
		assertEquals(loggedIn.message, 1, loggedIn.success);
		// Logging in must return the same id that the signup returned.
		assertEquals(signedUp.user_id, loggedIn.user_data.signup_login_id);
	}

	@Test
	public void apiCallFailuresReachTheCaller() throws IOException {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// a GET to a host that can't be reached gives the error reply
		AbstractApiModel unreachable = new AbstractApiModel();
		// The .example domain is reserved and never resolves, so the GET always fails at the host
		// lookup.
		unreachable.setRequestUrl("https://unreachable.example/index.php/services/get_workshops");
		ApiCallAsyncTask get = new ApiCallAsyncTask(screen);
		get.setApiModel(unreachable);
		String error = reply(get);
		assertTrue(error, error.contains("Unknown host exception"));

		// a reply that is not JSON gives no model
		assertNull(new ResponseParser(screen).WorkshopResponse("<html><body>Service Unavailable</body></html>"));

		// no network: RetrofitHelper tells its listener
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RetrofitHelper helper = new RetrofitHelper();
		int[] told = new int[1];
		// The listener only counts its calls, so the test can check that it ran exactly once.
		helper.setInternetConnectionListener(() -> told[0]++);
		try {
			// With no active network, NetworkConnectionInterceptor throws an IOException before
			// anything is sent.
			helper.getApiService(screen).loginUser("Kavya", "9876543210", "kavya@example.com", "India", "Goa", "Panaji", "4").execute();
			fail("sent with no network");
		} catch (IOException expected) {
		}
		assertEquals(1, told[0]);
	}

	@Test
	public void dismissingTheProgressDialogCancelsTheCallOnce() throws IOException {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		int[] cancelled = new int[1];
		ApiCallAsyncTask task = new ApiCallAsyncTask(screen);
		task.setApiCallAsyncTaskDelegate(new ApiCallAsyncTaskDelegate() {
			public void apiCallResult(ApiResponseModel model) {
				fail("a cancelled call gave its result");
			}

			public void onApiCancelled() {
				cancelled[0]++;
			}
		});
		// a server that takes the connection and never answers, until it is closed
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AbstractApiModel model = new AbstractApiModel();
			// Port 0 picks a free port, and a backlog of 1 lets the connection queue; the socket
			// is never read, so the request hangs.
			model.setRequestUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort() + "/");
			task.setApiModel(model);
			task.execute();
			// The progress dialog that execute shows is the latest one, and dismissing it is what
			// cancels the call.
			ShadowDialog.getLatestDialog().dismiss();
			idle();
			// onApiCancelled is expected to run once, as soon as the main looper handles the
			// dismissal.
			assertEquals(1, cancelled[0]);
		}
		// Closing the socket ends the blocked request; after the task finishes, the count must
		// still be one and no result may arrive.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, cancelled[0]);
	}

	/** Runs the call and returns the reply that its delegate gets. */
	private static String reply(ApiCallAsyncTask task) {
		// A one-slot array lets the anonymous delegate hand the body back to this method.
		String[] reply = new String[1];
		task.setApiCallAsyncTaskDelegate(new ApiCallAsyncTaskDelegate() {
			public void apiCallResult(ApiResponseModel model) {
				reply[0] = model.getResponseData();
			}

			public void onApiCancelled() {
			}
		});
		task.execute();
		// waitFor runs the main looper while it waits, so the task's result can reach the
		// delegate.
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
