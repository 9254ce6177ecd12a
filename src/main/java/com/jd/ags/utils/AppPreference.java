package com.jd.ags.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences ("AppDelegate", the file the screens use), one instance for the app.
 */
public class AppPreference {

	private static AppPreference appPreference;
	private SharedPreferences sharedPreferences;

	private AppPreference(Context context) {
		sharedPreferences = context.getApplicationContext().getSharedPreferences("AppDelegate",
				Context.MODE_PRIVATE);
	}

	public static AppPreference getAppPreferences(Context context) {
		if (appPreference == null) {
			appPreference = new AppPreference(context);
		}
		return appPreference;
	}
}
