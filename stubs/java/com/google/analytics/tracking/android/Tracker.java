// Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android), which is not
// served. It records the views and events it is told about, in order, instead of sending them.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	/**
	 * One tracked event.
	 */
	public static class Event {
		public final String category;
		public final String action;
		public final String label;
		public final Long value;

		Event(String category, String action, String label, Long value) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}

		@Override
		public String toString() {
			return category + "/" + action + "/" + label + "/" + value;
		}
	}

	/**
	 * Screen names, in the order they were tracked.
	 */
	public final List<String> views = new ArrayList<String>();
	/**
	 * Events, in the order they were tracked.
	 */
	public final List<Event> events = new ArrayList<Event>();

	Tracker() {
	}

	public synchronized void trackView(String appScreen) {
		views.add(appScreen);
	}

	public synchronized void trackEvent(String category, String action, String label, Long value) {
		events.add(new Event(category, action, label, value));
	}
}
