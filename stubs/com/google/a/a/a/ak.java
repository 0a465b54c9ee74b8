/*
 * Stand-in for the analytics library's API as AnalyticsTracker uses it; keeps the hits in memory.
 */
package com.google.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ak {
	private static ak instance;
	public final Map<String, ay> trackers = new HashMap<String, ay>();

	public static synchronized ak a(Context context) {
		if (instance == null) {
			instance = new ak();
		}
		return instance;
	}

	public synchronized ay a(String name, String trackingId) {
		ay tracker = trackers.get(name);
		if (tracker == null) {
			tracker = new ay(name);
			trackers.put(name, tracker);
		}
		tracker.a("&tid", trackingId);
		return tracker;
	}

	public synchronized void a(String name) {
		trackers.remove(name);
	}
}
