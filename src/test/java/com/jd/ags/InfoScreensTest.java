/*
 * Robolectric tests of the smaller screens: the success-story video link, the dashboard's Divya
 * Dhyan and Reiki entries, the contact form's checks, the workshop purchase screen, and the splash
 * screen's guest and logged-in paths. Screens opened from another screen go through
 * openFromDashboard or startNext. Both assert the started component's class before building it
 * from the intent. Saved state is read back from the "AppDelegate" shared preferences that prefs
 * returns.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.WorkShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends Screens {

	@Test
	public void successStoriesVideoOpensItsLink() {
		SuccessStories stories = openFromDashboard("Success Stories", SuccessStories.class);
		ListView list = stories.findViewById(R.id.list_SS);
		// The list fills after background work, and three rows are expected.
		waitFor(() -> list.getChildCount() == 3);

		// The third row's video button starts an ACTION_VIEW intent whose data is its watch URL.
		list.getChildAt(2).findViewById(R.id.btn_row_video_testimonial).performClick();
		Intent view = shadowOf(stories).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=Nex1vSBkvy8"), view.getData());
	}

	@Test
	public void dashboardSubMenusOpenDdReikiWithTheirHeadings() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		String[] menus = { "Divya Dhyan", "Reiki" };
		// Both entries open the same activity class. Its heading must equal the text that was
		// clicked, which shows which entry opened it.
		for (String menu : menus) {
			click(dashboard, menu);
			DD_Reiki screen = startNext(dashboard, DD_Reiki.class);
			assertEquals(menu, text(screen, R.id.txt_dd_r_head));
		}
	}

	@Test
	public void contactUsChecksEachFieldThenOpensTheMailChooser() {
		ContactUs contact = openFromDashboard("Contact", ContactUs.class);
		// Each step fills message, name and phone, then expects the toast for the first field that
		// fails, in this order: message, name, phone, phone validity. For example, "98765" is not
		// empty, so it passes the third check and fails the fourth. The toast texts are compared
		// exactly as written here.
		String[][] steps = { { "", "", "", "Please enter Message" }, { "Need a CD", "", "", "Please enter Name" },
				{ "Need a CD", "Asha", "", "Please enter Phone Numner" },
				{ "Need a CD", "Asha", "98765", "Please enter valid Phone Numner" } };
		for (String[] step : steps) {
			((TextView) contact.findViewById(R.id.txtMessage)).setText(step[0]);
			((TextView) contact.findViewById(R.id.txtName)).setText(step[1]);
			((TextView) contact.findViewById(R.id.txtPhone)).setText(step[2]);
			click(contact, "Send Message");
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
			// While any field fails, no intent may be started.
			assertNull(shadowOf(contact).getNextStartedActivity());
		}

		((TextView) contact.findViewById(R.id.txtPhone)).setText("9876543210");
		click(contact, "Send Message");
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Name: Asha\n Mob.: 9876543210\n Message: Need a CD", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void workshopBuyShowsTheWorkshopItIsGiven() {
		WorkShop workshop = new WorkShop();
		workshop.City = "Nashik";
		workshop.price = "2500";
		workshop.Date = "12 May";
		// The workshop is passed as an extra under "WorkShop". The screen shows city and date as
		// given and shows the price with "Rs. " in front.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkshopBuy.class).putExtra("WorkShop", workshop);
		WorkshopBuy buy = Robolectric.buildActivity(WorkshopBuy.class, intent).setup().get();

		assertEquals("Nashik", text(buy, R.id.txt_buy_city));
		assertEquals("Rs. 2500", text(buy, R.id.txt_buy_cost));
		assertEquals("12 May", text(buy, R.id.txt_buy_date));
	}

	@Test
	public void splashGuestLinkOpensTheDashboardAsGuest() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The guest link saves the IsGuest flag and the "Guest" id, starts the Dashboard and
		// finishes the splash.
		splash.findViewById(R.id.txt_guestlogin).performClick();

		assertTrue(prefs().getBoolean("IsGuest", false));
		assertEquals("Guest", prefs().getString("signup_login_id", ""));
		assertEquals(Dashboard.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashSendsALoggedInUserToTheDashboardAfterTwoSeconds() {
		// IsLoggedIn is committed before the splash is built, so the splash starts for a logged-in
		// user.
		prefs().edit().putBoolean("IsLoggedIn", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		// After 1900 ms of main-looper time nothing has started. The further 100 ms reaches 2000
		// ms, when the Dashboard is started and the splash finishes.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(Dashboard.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
