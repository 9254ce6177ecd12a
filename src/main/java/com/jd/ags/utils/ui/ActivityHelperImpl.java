package com.jd.ags.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jd.ags.utils.NetworkUtils;

/**
 * The ActivityHelper work done for one activity; AbstractActivity forwards its calls here.
 */
public class ActivityHelperImpl implements ActivityHelper {

	private Activity activity;

	public ActivityHelperImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * A typeface from a font file in assets.
	 */
	@Override
	public Typeface createTypeFace(String fontFileName) {
		return Typeface.createFromAsset(activity.getAssets(), fontFileName);
	}

	/**
	 * A drawable that tiles the given bitmap resource in both directions.
	 */
	@Override
	public Drawable createRepeatableDrawable(int resource) {
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),
				BitmapFactory.decodeResource(activity.getResources(), resource));
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	@Override
	public boolean isNetworkAvailable(Activity activity) {
		return NetworkUtils.isNetworkAvailable(activity);
	}

	/**
	 * Opens the next activity and finishes the given one.
	 */
	@Override
	public void switchToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle) {
		goToActivity(activity, nextActivity, nextBundle);
		activity.finish();
	}

	/**
	 * Opens the next activity on top of the given one, with the bundle as its extras.
	 */
	@Override
	public void goToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle) {
		Intent intent = new Intent(activity, nextActivity);
		if (nextBundle != null)
			intent.putExtras(nextBundle);
		activity.startActivity(intent);
	}

	/**
	 * Nothing to set up here; AbstractActivity does its own.
	 */
	@Override
	public void initUI() {
	}
}
