package com.jd.ags.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.google.gson.JsonObject;
import com.jd.ags.Constants;
import com.jd.ags.db.DBHelper;
import com.jd.ags.networking.ApiResponseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class CommonUtils {

	/** Format of the sync dates kept in preferences (getDateInFormat writes, isDateExpired reads). */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * An image or page URL made safe to load: surrounding blanks dropped, inner spaces encoded.
	 */
	public static String GetValidURL(String url) {
		if (url == null)
			return null;
		return url.trim().replace(" ", "%20");
	}

	/**
	 * Shows the current user's cart row count in the top bar's cart-count view.
	 */
	public static void UpdateCartCount(Activity activity) {
		TextView txtCartCount = (TextView) activity.findViewById(R.id.txt_cart_count);
		if (txtCartCount != null) {
			DBHelper db = new DBHelper(activity);
			txtCartCount.setText(String.valueOf(db.GetCartCountForUser()));
		}
	}

	/**
	 * The current date and time as stored with cached data.
	 */
	public static String getDateInFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * True when Constants.localStorageDays days or more have passed since the given date (written by
	 * getDateInFormat), or when the date cannot be read.
	 */
	public static boolean isDateExpired(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			Calendar expiry = Calendar.getInstance();
			expiry.setTime(sdf.parse(date));
			expiry.add(Calendar.DAY_OF_MONTH, Constants.localStorageDays);
			return !Calendar.getInstance().before(expiry);
		} catch (ParseException e) {
			return true;
		}
	}

	/**
	 * The amount with the currency sign in front, e.g. "Rs. 500".
	 */
	public static String GetStringWithRS(Context context, String amount) {
		return context.getResources().getString(R.string.Rs) + " " + amount;
	}

	/**
	 * The plain text of an HTML fragment.
	 */
	public static String RemoveHtmlTags(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * A reply holding an error message in the server's error form, so ResponseParser treats it as
	 * an error and shows the message.
	 */
	public static ApiResponseModel getErrorReponseModel(String message) {
		JsonObject messagelist = new JsonObject();
		messagelist.addProperty("message", message);
		JsonObject error = new JsonObject();
		error.addProperty("type", "error");
		error.add("messagelist", messagelist);

		ApiResponseModel apiResponseModel = new ApiResponseModel();
		apiResponseModel.setResponseData(error.toString());
		return apiResponseModel;
	}
}
