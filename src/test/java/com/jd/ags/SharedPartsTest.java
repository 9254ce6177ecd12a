package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.application.ApplicationController;
import com.jd.ags.listitems.FeedbackAdapter;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.ui.TwoWayGridView;
import com.jd.ags.utils.ui.AbstractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	/** A screen built on the base activity, as callers would make one. */
	public static class Screen extends AbstractActivity {
	}

	@Test
	public void abstractActivityHelpersWorkThroughActivityHelperImpl() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		assertNotNull(screen.createTypeFace("k55.TTF"));
		BitmapDrawable tile = (BitmapDrawable) screen.createRepeatableDrawable(R.drawable.a1);
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeY());

		EditText field = new EditText(screen);
		screen.setContentView(field);
		InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, 0);
		screen.hideKeyboard(field);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		assertTrue(screen.isNetworkAvailable(screen));
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(screen.isNetworkAvailable(screen));

		Bundle extras = new Bundle();
		extras.putString("from", "screen");
		screen.goToActivity(screen, AboutUs.class, extras);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
		assertEquals("screen", next.getStringExtra("from"));
		assertFalse(screen.isFinishing());

		screen.switchToActivity(screen, ContactUs.class, null);
		assertEquals(ContactUs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void feedbackAdapterFillsScreenWideCommentCards() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		ArrayList<FeedbackModelSync.feedback> items = new ArrayList<>();
		for (String name : new String[] { "Asha", "Meera" }) {
			FeedbackModelSync.feedback item = new FeedbackModelSync().new feedback();
			item.feedbacks_text = "  Calm and useful, " + name + "  ";
			item.feedbacks_person_name = name;
			items.add(item);
		}
		TwoWayGridView grid = new TwoWayGridView(screen, null);
		screen.setContentView(grid);
		FeedbackAdapter adapter = new FeedbackAdapter(screen, items);
		grid.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();

		View card = grid.getChildAt(0);
		assertEquals("Calm and useful, Asha", ((TextView) card.findViewById(R.id.txt_feedback)).getText().toString());
		assertEquals("Asha", ((TextView) card.findViewById(R.id.txt_personname)).getText().toString());

		// a card the grid hands back is bound again and sized to the screen width less 10dp
		View again = adapter.getView(1, card, grid);
		assertEquals(card, again);
		assertEquals("Meera", ((TextView) again.findViewById(R.id.txt_personname)).getText().toString());
		float dp = screen.getResources().getDisplayMetrics().densityDpi / 160f;
		int width = screen.getResources().getDisplayMetrics().widthPixels - (int) (10 * dp);
		assertEquals(width, again.findViewById(R.id.lay_scroll_feedback).getLayoutParams().width);
	}

	@Test
	public void applicationControllerListensForNetworkChangesFromCreation() {
		ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

		assertTrue(shadowOf(app).hasReceiverForIntent(change));
		assertEquals("NetworkInfoReceiver", shadowOf(app).getReceiversForIntent(change).get(0).getClass().getSimpleName());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		app.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
