/*
 * Application subclass that registers a receiver for connectivity-change broadcasts at startup. On
 * each broadcast the receiver asks NetworkUtils whether a network is available, and logs only when
 * both that check and the broadcast's NetworkInfo report a connection. It also holds static state
 * shared across the app: an activity stack that clearActivityStackExceptLast trims, the current
 * context and two boolean menu flags. onActivityResumed counts resumes and remembers the activity
 * passed to it.
 */
package com.jd.ags.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.ags.utils.Logger;
import com.jd.ags.utils.NetworkUtils;
import com.jd.ags.utils.ui.AbstractActivity;

import java.util.Stack;

public class ApplicationController extends Application {

    public static int count = 0;
    public static boolean isNotiMenuOpen = false;
    public static boolean isSortMenuOpen = false;
    /**
     * Index 0 holds the first activity pushed, and clearActivityStackExceptLast keeps only that
     * one running.
     */
    public static Stack<Activity> ACTIVITY_STACK = new Stack<Activity>();
    private Context context;
    public static Context CurrentContext;
    private int resumed = 0;
    private int paused = 0;
    private boolean inForeground = true;
    private NetworkInfoReceiver networkInfoReceiver;
    private boolean isVersionApiCalled = false;
    private AbstractActivity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("ACTIVITY_STACK onCreate Application");
        context = this;
        networkInfoReceiver = new NetworkInfoReceiver();
        registerReceiver(networkInfoReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void onActivityResumed(AbstractActivity activity) {
        resumed++;
        currentActivity = activity;

    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * Setting the field to null makes a second call a no-op, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterNetworkConnectReceiver() {
        if (networkInfoReceiver != null) {
            Logger.debug("Flow unregisterNetworkConnectReceiver");
            unregisterReceiver(networkInfoReceiver);
            networkInfoReceiver = null;
        }
    }

    private class NetworkInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            Logger.debug("Flow onReceive NetworkInfoReceiver");
            NetworkUtils.getInstance();
            boolean isInternetConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (networkInfo.isConnected() && isInternetConnected) {
                Logger.debug("network connected");
            }

        }

    }

    public void foregroundOrBackground() {
        Logger.debug("Flow foregroundOrBackground");
    }

    /**
     * Finishes entries from index 1 upward and leaves index 0, so with three activities, indices 1
     * and 2 are finished. Entries are not popped here, and with one entry or none nothing happens.
     */
    public static void clearActivityStackExceptLast() {
        if (ACTIVITY_STACK.size() <= 1)
            return;
        for (int i = 1; i < ACTIVITY_STACK.size(); i++) {
            ACTIVITY_STACK.get(i).finish();
        }
    }

}
