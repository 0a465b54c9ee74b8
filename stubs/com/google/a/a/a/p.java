/*
 * Stand-in for the analytics library's API as AnalyticsTracker uses it; keeps the hits in memory.
 */
package com.google.a.a.a;

public class p {
	public static String a(int index) {
		return "&cd" + index;
	}
}
