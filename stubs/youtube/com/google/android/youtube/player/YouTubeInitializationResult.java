// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which is not
// served by any registry. Only what the app calls is here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING("The YouTube player service is missing on this device.");

	private final String message;

	YouTubeInitializationResult(String message) {
		this.message = message;
	}

	/**
	 * Returns a dialog telling the user what is wrong. The request code is unused here: the
	 * stand-in offers no install or update to start.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
