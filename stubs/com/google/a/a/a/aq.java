/*
 * Stand-in for the analytics library's API as AnalyticsTracker uses it; keeps the hits in memory.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class aq {
	private final Map<String, String> map = new HashMap<String, String>();

	public static aq a(String category, String action, String label, Long value) {
		aq builder = new aq();
		builder.map.put("&t", "event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		builder.map.put("&el", label);
		builder.map.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	public static aq b() {
		aq builder = new aq();
		builder.map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(map);
	}
}
