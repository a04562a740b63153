package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: each hit is logged and kept in hits, in the order sent.
 */
public class Tracker {

	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	/**
	 * Nothing is dispatched; the real tracker sends hits to Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		Log.i("Tracker", "hit " + hit);
		hits.add(hit);
	}
}
