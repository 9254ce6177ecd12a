/*
 * Declares the screen utilities (keyboard, fonts, tiled drawables, network check, navigation) that
 * AbstractActivity exposes and passes on to ActivityHelperImpl.
 */
package com.jd.ags.utils.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.jd.ags.utils.AppConstants;

public interface ActivityHelper extends AppConstants {
	public void hideKeyboard(View v);

	public Typeface createTypeFace(String fontFileName);

	public Drawable createRepeatableDrawable(int resource);

	public boolean isNetworkAvailable(Activity activity);

	public void switchToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle);

	public void goToActivity(Activity activity, Class<? extends Activity> nextActivity, Bundle nextBundle);

	/**
	 * AbstractActivity implements this by calling createTypefaces.
	 */
	public void initUI();
}
