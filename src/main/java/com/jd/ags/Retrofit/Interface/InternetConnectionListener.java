/*
 * Single-method callback for signalling that no internet connection is available.
 */
package com.jd.ags.Retrofit.Interface;

public interface InternetConnectionListener {

    void onInternetUnavailable();
}
