/*
 * Application subclass that stores itself in a static field and sets up analytics at process
 * start, so getInstance returns null until onCreate has run. sendEvent sends one event hit with
 * the given category, action and label on the AnalyticsTrackers APP tracker. The enabled flag
 * starts false, changes only through enable and disable, and sendEvent never checks it.
 */
package com.peldera.tatatouch;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TMCApplication extends Application {

	public static final String TAG = TMCApplication.class.getSimpleName();
	private static TMCApplication instance;

	private static boolean enabled = false;

	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must run before any getTracker call, since getInstance throws until initialized.
		AnalyticsTrackers.initialize(this);
		// Creates the APP tracker at startup rather than on the first event.
		AnalyticsTrackers.getInstance().getTracker(
				AnalyticsTrackers.Target.APP);
	}

	public static synchronized TMCApplication getInstance() {
		return instance;
	}

	public synchronized Tracker getTracker() {
		return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
	}

	public void sendEvent(String category, String action, String label) {
		Tracker t = getTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void disable() {
		enabled = false;
	}

	public static void enable() {
		enabled = true;
	}

}
