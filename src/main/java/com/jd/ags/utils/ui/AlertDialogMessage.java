package com.jd.ags.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message in a dialog with an OK button; OK closes the dialog and tells the listener.
 */
public class AlertDialogMessage {

	private AlertDialogOkListener alertDialogOkListener;

	public interface AlertDialogOkListener {
		public void onDialogOkClick();
	}

	public void setAlertDialogOkListener(AlertDialogOkListener alertDialogOkListener) {
		this.alertDialogOkListener = alertDialogOkListener;
	}

	/**
	 * @param isCancelable whether back or a tap outside may close the dialog without OK
	 */
	public void showAlert(Activity activity, String message, boolean isCancelable) {
		final AlertDialogOkListener listener = alertDialogOkListener;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null)
					listener.onDialogOkClick();
			}
		});
		builder.show();
	}
}
