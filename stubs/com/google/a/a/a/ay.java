/*
 * Stand-in for the analytics library's API as AnalyticsTracker uses it; keeps the hits in memory.
 */
package com.google.a.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ay {
	private final String name;
	private final Map<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	ay(String name) {
		this.name = name;
	}

	public synchronized String a(String key) {
		return fields.get(key);
	}

	public synchronized void a(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}

	public String a() {
		return name;
	}
}
