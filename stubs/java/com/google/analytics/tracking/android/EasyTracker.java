// Stand-in for Google Analytics v2's EasyTracker (com.google.analytics.tracking.android), which is
// not served. It hands out one Tracker that keeps what it is told in memory; nothing is sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;
	private static final Tracker tracker = new Tracker();

	private Context context;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * The tracker of the app; hits are kept even before a context is set.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		// Only stores the context, which nothing reads; Google's EasyTracker also loads its
		// analytics settings here.
		this.context = context.getApplicationContext();
	}
}
