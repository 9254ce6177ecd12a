package com.jd.ags.utils;

import android.util.Log;

import com.jd.ags.Constants;

/**
 * Debug logging that is written only when Constants.isDebug is set.
 */
public class Logger {

	private static final String TAG = "AGS";

	public static void debug(String message) {
		if (Constants.isDebug) {
			Log.d(TAG, "" + message);
		}
	}
}
