/*
 * Runs one API request on a background thread behind an optional progress dialog and reports back
 * to an ApiCallAsyncTaskDelegate on the UI thread. A caller sets the model and delegate and starts
 * the task; onPreExecute shows the dialog, doInBackground runs APICall and turns network
 * exceptions into error response models, and onPostExecute delivers the result and closes the
 * dialog. Dismissing the dialog before the result arrives aborts the connection and turns delivery
 * into onApiCancelled, coordinated through the isDismmissed, isPostExceuted and isCancelNotified
 * flags so the delegate hears at most once.
 */
package com.jd.ags.networking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import com.google.gson.JsonSyntaxException;
import com.jd.ags.utils.AppConstants;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.Logger;
import com.jd.ags.utils.NetworkUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 * <h1>ApiCallAsyncTask</h1>
 * <p>
 * To handle API request and response on Async.
 * </p>
 * 
 * 
 */
public class ApiCallAsyncTask extends AsyncTask<Void, Void, ApiResponseModel>
		implements AppConstants {

	/**
	 * Set only by the Activity constructor and cleared when the dialog is dismissed early; while
	 * it is non-null, a finishing activity skips the logging branch of delivery.
	 */
	private Activity activity;
	private Context context;
	private AbstractApiModel abstractApiModel;
	private APICall apiCall;
	/**
	 * Dialog defaults: shown, empty title, message "Loading...", cancellable by the back key only
	 * for the Activity constructor.
	 */
	private boolean isProgressBarVisible = true;

	private ProgressDialog progressDialog;
	private String progressBarTitle;
	private String progressBarMsg;
	private boolean isProgressBarCancellable;
	/**
	 * Flags shared between the dismiss listener and onPostExecute, both of which run on the main
	 * thread.
	 */
	private boolean isDismmissed;
	private boolean isPostExceuted;
	private boolean isCancelNotified;

	private ApiCallAsyncTaskDelegate delegate;

	/* constructor for activity */
	/**
	 * Cotractor.
	 * 
	 * @param activity
	 */
	public ApiCallAsyncTask(Activity activity) {
		this.context = activity;
		this.activity = activity;
		this.progressBarTitle = "";
		this.progressBarMsg = "Loading...";
		this.isProgressBarCancellable = true;
		this.apiCall = new APICall();
	}

	/**
	 * Constructor for Service or other bases.
	 * 
	 * @param context
	 */
	public ApiCallAsyncTask(Context context) {
		this.context = context;
		this.progressBarTitle = "";
		this.progressBarMsg = "Loading...";
		this.isProgressBarCancellable = false;
		this.apiCall = new APICall();
	}

	/**
	 * Set Progress Bar Title Text.
	 */
	public void setProgressBarTitle(String title) {
		this.progressBarTitle = title;
	}

	/**
	 * Set Progress Bar Msg TExt.
	 * 
	 * @param msg
	 */
	public void setProgressBarMessage(String msg) {
		this.progressBarMsg = msg;
	}

	/**
	 * Enble or Disable Progress Bar Cancellable.
	 * 
	 * @param isProgressBarCancellable
	 */
	public void setProgressBarCancellable(boolean isProgressBarCancellable) {
		this.isProgressBarCancellable = isProgressBarCancellable;
	}

	/**
	 * Set API base Model.
	 * 
	 * @param abstractApiModel
	 */
	public void setApiModel(AbstractApiModel abstractApiModel) {
		this.abstractApiModel = abstractApiModel;
	}

	/**
	 * set delegate object.
	 * 
	 * @param delegate
	 */
	public void setApiCallAsyncTaskDelegate(ApiCallAsyncTaskDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Whether the progress bar is visible.
	 * 
	 * @return
	 */
	public boolean isProgressBarVisible() {
		return isProgressBarVisible;
	}

	/**
	 * Enable or Disable visibility of progress bar.
	 */
	public void setProgressBarVisible(boolean isProgressBarVisible) {
		this.isProgressBarVisible = isProgressBarVisible;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The second clause admits any non-null context, including the one the Activity
		// constructor sets, so a finishing activity still gets a dialog attempt; a failing show()
		// is caught and printed.
		if ((isProgressBarVisible && progressBarMsg != null && activity != null && !activity
				.isFinishing())
				|| (isProgressBarVisible && progressBarMsg != null && context != null)) {
			if (activity != null)
				progressDialog = new ProgressDialog(activity);
			else
				progressDialog = new ProgressDialog(context);

			if (progressBarTitle != null)
				progressDialog.setTitle(progressBarTitle);
			progressDialog.setMessage(progressBarMsg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(isProgressBarCancellable);

			// Both a user dismissal and the dismiss() in onPostExecute reach this listener;
			// isPostExceuted tells them apart.
			progressDialog.setOnDismissListener(new ProgressBarOnDismissListener());

			try
			{
				progressDialog.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected ApiResponseModel doInBackground(Void... params) {
		// Raises this worker thread's priority slightly above the default before the network call.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		// With no connectivity the call is skipped and an error model with a user-facing message
		// is returned.
		if (!NetworkUtils.isNetworkAvailable(context))
			return CommonUtils
					.getErrorReponseModel("Please check your internet connection.");

		context.getResources();

		ApiResponseModel reponseModel = new ApiResponseModel();
		try {
			// Catch order matters: the timeout and unknown-host types are IOException subclasses,
			// so Java requires them before the IOException clause, and each gets its own message.
			try {
				reponseModel = apiCall.callApi(abstractApiModel);
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
				reponseModel = CommonUtils
						.getErrorReponseModel("Connection Timeout.");
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				reponseModel = CommonUtils
						.getErrorReponseModel("Socket Timeout.");
			} catch (UnknownHostException e) {
				reponseModel = CommonUtils
						.getErrorReponseModel("Unknown host exception");
			} catch (IOException e) {
				e.printStackTrace();
				reponseModel = CommonUtils
						.getErrorReponseModel("IO exception");
			} catch (Exception e) {
				e.printStackTrace();
				reponseModel = CommonUtils
						.getErrorReponseModel("Network call exception.");
			}
		} catch (Throwable e) {
			// any other failure falls back to the empty response model
		}
		// If a Throwable escapes the inner catches, this is still the empty model created above.
		return reponseModel;
	}

	@Override
	protected void onPostExecute(ApiResponseModel apiResponse) {
		// Set before the dismiss() below so the listener that dismissal triggers does nothing.
		isPostExceuted = true;
		// Early dismissal: for an Activity task the listener already posted onApiCancelled and
		// nulled activity, so only the context branch can fire, and isCancelNotified blocks it;
		// for a Context task this branch is the only notice. The result is dropped.
		if (isDismmissed) {
			if (delegate != null && activity != null
					&& !activity.isFinishing())
				delegate.onApiCancelled();
			else if (delegate != null && context != null && !isCancelNotified)
				delegate.onApiCancelled();
			return;
		}
		try {
			// An Activity task logs the request and response, then delivers; a finishing activity
			// falls to the context branch, which delivers without logging.
			if (delegate != null && activity != null
					&& !activity.isFinishing()) {
				Logger.debug("Request url " + abstractApiModel.getRequestUrl());
				Logger.debug("Request method "
						+ abstractApiModel.getMethodType());
				Logger.debug("Request post body "
						+ abstractApiModel.getPostData());
				Logger.debug("Request header "
						+ abstractApiModel.getHeaderMap());

				Logger.debug("Response data " + apiResponse.getResponseData());
				delegate.apiCallResult(apiResponse);
			} else if (delegate != null && context != null) {
				delegate.apiCallResult(apiResponse);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// The connection is aborted here only when a dialog was created; the dismissal also
		// reaches the listener, which calls closeConnection and may notify the delegate.
		if (progressDialog != null) {
			progressDialog.dismiss();
			apiCall.closeConnection();
		}
		super.onCancelled();
	}

	/**
	 * Execute Async task.
	 * 
	 * @param task
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute(AsyncTask<Void, Void, ApiResponseModel> task) {
		// The task argument is ignored. Up to API 11 plain execute is used; later versions run on
		// the shared thread pool so this request does not queue behind other AsyncTasks on the
		// serial executor.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			execute(new Void[0]);
		} else {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	private class ProgressBarOnDismissListener implements
			DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface innerDialog) {
			if (isPostExceuted)
				return;
			// Marks the task as dismissed and aborts the request; for an Activity task it posts
			// onApiCancelled, and nulling activity sends onPostExecute to its context branch,
			// where isCancelNotified prevents a second notice.
			isDismmissed = true;
			ApiCallAsyncTask.this.apiCall.closeConnection();

			if (activity != null && delegate != null) {
				isCancelNotified = true;
				activity.runOnUiThread(new CancelApiCallProgressCancelled());
				activity = null;
			}
		}

		private class CancelApiCallProgressCancelled implements Runnable {
			@Override
			public void run() {
				delegate.onApiCancelled();
			}
		}
	}

}
