package com.jd.ags;

import android.content.Context;

/**
 * App-wide state for the background audio: the Dashboard that plays it, and how many counted
 * activities are started (GlobalHandler pauses the audio when this reaches zero).
 */
public class MyApp {

	public static Context DashBoardContext;
	public static int ActivityCount = 0;
}
