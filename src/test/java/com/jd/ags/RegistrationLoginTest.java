/*
 * Robolectric tests of first-time registration, sign-up and login, each reached by starting
 * SplashScreen as a new user and following it to the screen. They cover the field checks in their
 * order and the searchable country and state pickers filled from the server and kept in SQLite.
 * They also cover the profile saved after success and the server's refusals shown as toasts. Tests
 * use the backend started by Screens. E-mails are made unique with System.nanoTime so repeated
 * runs don't hit an address registered earlier. The helpers at the end fill forms, pick list items
 * by text and wait for started screens.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.networking.AbstractApiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** First-time registration, sign-up and login, each started from SplashScreen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationLoginTest extends Screens {

	@Test
	public void firstTimeRegistrationSubscribesAndOpensDashboard() {
		// Passing null for the button takes the splash's timed path, which leads to first-time
		// registration.
		Registration1Time screen = open(Registration1Time.class, null);
		fillFirstTime(screen, "Asha Patil", "9876543210", unique("asha"), "Pune");

		// countries come from the stand-in, are kept in SQLite and shown in the searchable dialog
		screen.findViewById(R.id.btn_country).performClick();
		// The country picker appears only after the country request finishes.
		Dialog countries = waitForPicker();
		// The countries are read back from the database, which must hold the same five the picker
		// lists.
		assertEquals(5, new DBHelper(screen).GetCountries().size());
		ListView list = countries.findViewById(R.id.list_search);
		assertEquals(5, list.getAdapter().getCount());
		EditText search = countries.findViewById(R.id.edit_search);
		// Filtering runs in the background, hence the wait. "uni" leaves two entries, with United
		// Arab Emirates first. Clear empties the field and restores all five.
		search.setText("uni");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("United Arab Emirates", list.getAdapter().getItem(0));
		countries.findViewById(R.id.btn_clear).performClick();
		assertEquals("", search.getText().toString());
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Picking a country closes the dialog, shows the name on the country button and leads to
		// that country's states being fetched.
		pick(list, "India");
		assertFalse(countries.isShowing());
		assertEquals("India", screen.btnCountry.getText().toString());

		// the states of the chosen country
		waitFor(() -> screen.arrState != null && screen.arrState.size() > 0);
		screen.findViewById(R.id.btn_state).performClick();
		ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.list_search);
		assertEquals(4, states.getAdapter().getCount());
		pick(states, "Gujarat");
		assertEquals("Gujarat", screen.btnState.getText().toString());

		clickText(screen, "Sign Up");
		// Retrofit's callback is posted to the main thread: nothing opens until the main looper runs it
		assertTrue("no reply reached the main looper", poll(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false));
		// poll ran without idling, so the reply is still queued on the main looper and no screen
		// has started. waitForStarted then runs the looper.
		assertNull(shadowOf(screen).peekNextStartedActivity());
		Intent next = waitForStarted(screen);
		assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
		SharedPreferences sp = prefs();
		assertTrue(sp.getBoolean("IsLoggedIn", false));
		assertEquals("Asha Patil", sp.getString("signup_login_user_name", null));
		// Country and state are saved as ids, here "1" and "12", rather than as names.
		assertEquals("1", sp.getString("signup_login_country", null));
		assertEquals("12", sp.getString("signup_login_state", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void firstTimeRegistrationToastsTheServersMessage() {
		// One address is used for both runs. The first run must succeed so that the second is
		// refused by the server.
		String email = unique("twice");
		for (int i = 0; i < 2; i++) {
			Registration1Time screen = open(Registration1Time.class, null);
			fillFirstTime(screen, "Meera", "9876543210", email, "Nashik");
			clickText(screen, "Sign Up");
			if (i == 0) {
				// The first subscription is confirmed before prefs are cleared to look like a new
				// user.
				waitForStarted(screen);
				// the same e-mail again, from a new user's first screen
				prefs().edit().clear().commit();
			} else {
				// The refusal shows the server's message, starts nothing and leaves IsLoggedIn
				// false.
				waitFor(() -> "Email already subscribed".equals(ShadowToast.getTextOfLatestToast()));
				assertNull(shadowOf(screen).getNextStartedActivity());
				assertFalse(prefs().getBoolean("IsLoggedIn", false));
			}
		}
	}

	@Test
	public void firstTimeRegistrationChecksEachField() {
		Registration1Time screen = open(Registration1Time.class, null);
		expectToast(screen, "Sign Up", R.string.error_name);
		screen.edit_name.setText("Asha");
		screen.edit_phone.setText("987654321");
		expectToast(screen, "Sign Up", R.string.error_phonenumber);
		screen.edit_phone.setText("9876543210");
		screen.edit_email.setText("asha@example");
		expectToast(screen, "Sign Up", R.string.error_email);
		screen.edit_email.setText("asha@example.com");
		expectToast(screen, "Sign Up", R.string.error_city);
		screen.edit_city.setText("Pune");
		expectToast(screen, "Sign Up", R.string.error_mop);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void signedUpUserCanLogIn() {
		// The sign-up id must be all digits and differ from "1". After prefs are cleared, logging
		// in with the same e-mail and password restores that id, the name and the zip code.
		String email = unique("ravi");
		Registration signUp = open(Registration.class, "Sign Up");
		fillSignUp(signUp, email, "secret7", "secret7");
		clickText(signUp, "Sign Up");
		assertEquals(Dashboard.class.getName(), waitForStarted(signUp).getComponent().getClassName());
		SharedPreferences sp = prefs();
		String id = sp.getString("signup_login_id", "");
		assertTrue(id.matches("\\d+"));
		assertNotEquals("1", id);
		assertTrue(sp.getBoolean("IsLoggedIn", false));
		assertNull("the password is kept in plain text", sp.getString("PASSWORD", null));
		// Clearing prefs makes the login below start as a new user.
		sp.edit().clear().commit();

		Login login = open(Login.class, "Login");
		login.edit_email.setText(email);
		login.edit_pwd.setText("secret7");
		clickText(login, "Login");
		assertEquals(Dashboard.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertTrue(sp.getBoolean("IsLoggedIn", false));
		assertEquals(id, sp.getString("signup_login_id", null));
		assertEquals("Ravi Kulkarni", sp.getString("signup_login_user_name", null));
		assertEquals("411001", sp.getString("signup_login_zip_code", null));
	}

	@Test
	public void emailsWithSubdomainsDigitsHyphensCapitalsOrPlusAreTaken() {
		// The address has a plus tag, capitals, digits, a hyphen and nested subdomains. It must
		// pass the e-mail check on all three screens and be accepted by the server each time.
		String email = "Ravi+gs" + System.nanoTime() + "@Mail.Kulkarni-2.co.in";
		Registration1Time first = open(Registration1Time.class, null);
		fillFirstTime(first, "Ravi", "9812345678", email, "Pune");
		clickText(first, "Sign Up");
		assertEquals(Dashboard.class.getName(), waitForStarted(first).getComponent().getClassName());
		prefs().edit().clear().commit();
		Registration signUp = open(Registration.class, "Sign Up");
		fillSignUp(signUp, email, "secret7", "secret7");
		clickText(signUp, "Sign Up");
		assertEquals(Dashboard.class.getName(), waitForStarted(signUp).getComponent().getClassName());
		prefs().edit().clear().commit();
		Login login = open(Login.class, "Login");
		login.edit_email.setText(email);
		login.edit_pwd.setText("secret7");
		clickText(login, "Login");
		assertEquals(Dashboard.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void aCountryWithoutStatesAsksForThemOnce() {
		// Each screen must show exactly one new dialog while asking for Bhutan's states. Sign-up
		// must then keep arrState empty.
		Registration1Time first = open(Registration1Time.class, null);
		first.findViewById(R.id.btn_country).performClick();
		assertEquals(1, stateRequests(waitForPicker()));
		Registration signUp = open(Registration.class, "Sign Up");
		// The sign-up screen loads its own countries, so its picker is opened only after
		// arrCountry fills.
		waitFor(() -> signUp.arrCountry.size() > 0);
		signUp.findViewById(R.id.btn_country).performClick();
		assertEquals(1, stateRequests(ShadowDialog.getLatestDialog()));
		assertTrue(signUp.arrState.isEmpty());
	}

	@Test
	public void signUpWithARegisteredEmailToastsTheServersMessage() {
		Registration signUp = open(Registration.class, "Sign Up");
		// The server already has this address and refuses it with its own message.
		fillSignUp(signUp, "demo@example.com", "secret7", "secret7");
		clickText(signUp, "Sign Up");
		waitFor(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signUp).getNextStartedActivity());
		assertFalse(prefs().getBoolean("IsLoggedIn", false));
	}

	@Test
	public void signUpChecksEachField() {
		// The check order is name, address, phone, country, state, zip, e-mail, password, password
		// length, retype. For example, "44600" fails the zip check and "446001" passes. "abc12"
		// fails the length check and "abc123" passes.
		Registration screen = open(Registration.class, "Sign Up");
		expectToast(screen, "Sign Up", R.string.error_name);
		screen.edit_name.setText("Ravi");
		expectToast(screen, "Sign Up", R.string.error_address);
		screen.edit_address.setText("5 Hill Road");
		screen.edit_phone.setText("12345");
		expectToast(screen, "Sign Up", R.string.error_phonenumber);
		screen.edit_phone.setText("9812345678");
		expectToast(screen, "Sign Up", R.string.error_country);
		// The country picker needs the loaded countries. After "Nepal" is picked, states are
		// fetched, so the second wait covers that reply.
		waitFor(() -> screen.arrCountry.size() > 0);
		screen.findViewById(R.id.btn_country).performClick();
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.list_search), "Nepal");
		expectToast(screen, "Sign Up", R.string.error_state);
		waitFor(() -> screen.arrState.size() > 0);
		screen.findViewById(R.id.btn_state).performClick();
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.list_search), "Bagmati");
		screen.edit_zipcode.setText("44600");
		expectToast(screen, "Sign Up", R.string.error_zipcode);
		screen.edit_zipcode.setText("446001");
		screen.edit_email.setText("ravi@example");
		expectToast(screen, "Sign Up", R.string.error_email);
		screen.edit_email.setText("ravi@example.com");
		expectToast(screen, "Sign Up", R.string.error_pwd);
		screen.edit_pwd.setText("abc12");
		expectToast(screen, "Sign Up", R.string.error_pwd6);
		screen.edit_pwd.setText("abc123");
		screen.edit_retype_pwd.setText("abc124");
		expectToast(screen, "Sign Up", R.string.error_pwd2);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void loginChecksAndRefusals() {
		Login login = open(Login.class, "Login");
		expectToast(login, "Login", R.string.error_email);
		login.edit_email.setText("demo@example.com");
		expectToast(login, "Login", R.string.error_pwd);

		// A wrong password reaches the server and gets "Invalid User".
		login.edit_pwd.setText("wrong-password");
		clickText(login, "Login");
		waitFor(() -> "Invalid User".equals(ShadowToast.getTextOfLatestToast()));

		// a backend that can't be reached gives the retry toast
		String base = AbstractApiModel.SERVER_BASE_API_URL;
		// SERVER_BASE_API_URL is a static field, so the finally block restores it for the tests
		// that follow.
		AbstractApiModel.SERVER_BASE_API_URL = "http://unreachable.example/index.php/services/";
		try {
			clickText(login, "Login");
			waitFor(() -> "Login failed, Please retry!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AbstractApiModel.SERVER_BASE_API_URL = base;
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getBoolean("IsLoggedIn", false));
	}

	// ---------------------------------------------------------------- helpers

	/** Starts SplashScreen as a new user and follows it to the screen (its button, or the 1 s jump when null). */
	private static <T extends Activity> T open(Class<T> type, String button) {
		// startNext checks that the started screen has the expected class and builds it from the
		// splash's intent.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		if (button == null)
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		else
			clickText(splash, button);
		return startNext(splash, type);
	}

	private static void fillFirstTime(Registration1Time screen, String name, String phone, String email, String city) {
		screen.edit_name.setText(name);
		screen.edit_phone.setText(phone);
		screen.edit_email.setText(email);
		screen.edit_city.setText(city);
		// The month button opens a list dialog with one row per R.array.arr_pregnancy entry.
		// Position 4 must show as "5th Month".
		screen.findViewById(R.id.btn_month).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView months = ((AlertDialog) menu).getListView();
		assertEquals(screen.getResources().getStringArray(R.array.arr_pregnancy).length, months.getCount());
		months.performItemClick(null, 4, months.getItemIdAtPosition(4));
		// idle runs what the item click posted, so the button label is updated before it is read.
		idle();
		assertEquals("5th Month", screen.btnPreg.getText().toString());
	}

	private static void fillSignUp(Registration screen, String email, String pwd, String retype) {
		// The country pick needs the countries list, and the state pick needs India's states, so
		// each pick waits for its data.
		waitFor(() -> screen.arrCountry.size() > 0);
		screen.edit_name.setText("Ravi Kulkarni");
		screen.edit_address.setText("5 Hill Road");
		screen.edit_phone.setText("9812345678");
		screen.findViewById(R.id.btn_country).performClick();
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.list_search), "India");
		waitFor(() -> screen.arrState.size() > 0);
		screen.findViewById(R.id.btn_state).performClick();
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.list_search), "Maharashtra");
		screen.edit_zipcode.setText("411001");
		screen.edit_email.setText(email);
		screen.edit_pwd.setText(pwd);
		screen.edit_retype_pwd.setText(retype);
	}

	private static Dialog waitForPicker() {
		// A one-element array lets the lambda hand back the last dialog it saw.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			found[0] = d;
			// Progress dialogs shown during loading are skipped, so the result is the first other
			// dialog that is showing.
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return found[0];
	}

	/** Picks Bhutan (no states) and counts the state requests' progress dialogs in the next 1.5 s. */
	private static int stateRequests(Dialog countries) {
		// Every dialog shown after this point is counted, not only progress dialogs.
		int before = ShadowDialog.getShownDialogs().size();
		pick(countries.findViewById(R.id.list_search), "Bhutan");
		long end = System.currentTimeMillis() + 1500;
		// waitFor idles the main looper throughout the 1.5 s, so replies and any repeated requests
		// get to run.
		waitFor(() -> System.currentTimeMillis() > end);
		return ShadowDialog.getShownDialogs().size() - before;
	}

	private static void pick(ListView list, String name) {
		// Items are compared with equals against the name, so the adapter must hold name strings.
		// The click passes a null view, and idle runs what the click posts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail(name + " is not in the list");
	}

	private static void expectToast(Activity screen, String button, int message) {
		// Resetting first makes the toast read here the one this click produced. With no toast,
		// the read gives null and the assert fails.
		ShadowToast.reset();
		clickText(screen, button);
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static void clickText(Activity screen, String text) {
		// Only the first Button whose text equals the given text is clicked.
		button(screen, text, 0).performClick();
		idle();
	}

	private static Intent waitForStarted(Activity screen) {
		// Peeking leaves the intent queued. getNextStartedActivity then takes it off the queue.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String unique(String name) {
		// nanoTime gives each call a different address, within one run and across runs.
		return name + System.nanoTime() + "@example.com";
	}
}
