package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the EasyTracker of the Google Analytics v2 SDK, which no registry here serves. It
 * keeps the calls that the activities make and sends nothing.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
