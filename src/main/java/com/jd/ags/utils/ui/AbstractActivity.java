/*
 * A base screen that all its subclasses share. It adds itself to the shared
 * ApplicationController.ACTIVITY_STACK in onCreate and removes itself in onDestroy. It keeps the
 * static appInForeground flag in step with onResume and onPause. Each ActivityHelper method is
 * passed straight on to an ActivityHelperImpl bound to this screen.
 */
package com.jd.ags.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jd.ags.application.ApplicationController;
import com.jd.ags.utils.AppConstants;
import com.jd.ags.utils.AppPreference;
import com.jd.ags.utils.Logger;

public class AbstractActivity extends FragmentActivity implements ActivityHelper, AppConstants {

	/**
	 * Static, so one value is shared by every screen: false after any onCreate or onPause, true
	 * after any onResume.
	 */
	public static Boolean appInForeground;

	public Button ibtnSort;
	private Activity activity;
	private AppPreference appPreference;
	/**
	 * Built when the object is constructed, before onCreate runs, with this screen passed in; all
	 * the helper overrides below forward to it.
	 */
	private ActivityHelper activityHelper = new ActivityHelperImpl(this);

	private ApplicationController applicationController;
	private AlertDialog appUpdateAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		appPreference = AppPreference.getAppPreferences(activity);
		// Paired with the removal in onDestroy, so the logged size counts the screens created but
		// not yet destroyed.
		ApplicationController.ACTIVITY_STACK.add(this);
		Logger.debug("ACTIVITY_STACK " + ApplicationController.ACTIVITY_STACK.size());
		// Starts as false because the screen is not yet visible; onResume sets it to true.
		appInForeground = false;
		Logger.debug("onCreate called");
		createTypefaces();
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		appInForeground = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Another screen of the app that comes to the front sets it again in its onResume.
		appInForeground = false;
		super.onPause();
	}

	public void hideKeyboard(View v) {
		activityHelper.hideKeyboard(v);
	}

	/**
	 * An empty hook called from both onCreate and initUI; a subclass can override it to build its
	 * fonts.
	 */
	public void createTypefaces() {

	}

	@Override
	public Typeface createTypeFace(String fontFileName) {
		return activityHelper.createTypeFace(fontFileName);
	}

	@Override
	public Drawable createRepeatableDrawable(int resource) {
		return activityHelper.createRepeatableDrawable(resource);
	}

	@Override
	public boolean isNetworkAvailable(Activity activity) {
		return activityHelper.isNetworkAvailable(activity);
	}

	@Override
	public void switchToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle) {
		activityHelper.switchToActivity(activity, nextActivity, nextBundle);
	}

	@Override
	public void goToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle) {
		activityHelper.goToActivity(activity, nextActivity, nextBundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initUI() {
		createTypefaces();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the add in onCreate so the shared stack holds no destroyed screens.
		ApplicationController.ACTIVITY_STACK.remove(this);

	}

}
