package com.jd.ags.payment.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Helpers for the payment request.
 */
public class ServiceUtility {

	/**
	 * Returns "" for null, else the value itself.
	 */
	public static Object chkNull(Object pData) {
		return (pData == null ? "" : pData);
	}

	/**
	 * Returns a random number from min to max, both included.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Returns "key=value&amp;" with the value URL-encoded, or "" when the value is null.
	 */
	public static String addToPostParams(String paramKey, String paramValue) {
		if (paramValue != null) {
			try {
				return paramKey + "=" + URLEncoder.encode(paramValue, "UTF-8") + "&";
			} catch (UnsupportedEncodingException e) {
				return paramKey + "=" + paramValue + "&";
			}
		}
		return "";
	}
}
