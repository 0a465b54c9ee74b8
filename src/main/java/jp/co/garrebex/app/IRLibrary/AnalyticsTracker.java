/*
 * Wraps one analytics tracker whose presence gates every reporting call. The constructor gathers
 * the package name, the app_name string and the installed version name. startTracking creates the
 * tracker for a tracking id and attaches those three values, and the event, page-view and
 * custom-variable senders act only while the tracker field is non-null. stopTracking passes
 * tracker.a() to the analytics instance and clears the field, so calls made before startTracking
 * or after stopTracking are dropped without logging.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

public class AnalyticsTracker {
	/**
	 * Starts empty so that the first non-empty id always differs from it; it keeps the id last
	 * passed to startTracking, even an empty one.
	 */
	private String trackingId = "";
	private String appId = null;
	private String appName = null;
	private String appVersion = null;
	
	private com.google.a.a.a.ak analyticsInstance = null;
	private com.google.a.a.a.ay tracker = null;
	
	public AnalyticsTracker(Context context) {
		super();
		
		analyticsInstance = com.google.a.a.a.ak.a(context); 
		appId = context.getPackageName();
		appName = context.getString(R.string.app_name);
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appId, 0);
			this.appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry leaves the version as an empty string, so the value attached
			// in startTracking is not null.
			this.appVersion = "";
		}
	}
	
	/**
	 * Only writes a log line, and only while a tracker exists.
	 */
	public void dispatch() {
		if (tracker != null) {
			DebugLog.log("Analytics", "DISPATCH:" + trackingId);
		}
	}
	
	public void setCustomVariable(int index, String value) {
		if (tracker != null) {
			tracker.a(com.google.a.a.a.p.a(index), value);
			DebugLog.log("Analytics", "SETVAR:" + index + "  " + value);
		}
	}
	
	public void sendEvent(String category, String action, String label, long value) {
		if (tracker != null) {
			tracker.a(com.google.a.a.a.aq.a(category, action, label, Long.valueOf(value)).a());
			DebugLog.log("Analytics", "EVENT:" + category + "  " + action + "  " + label + "  " + value);
		}
	}
	
	/**
	 * Returns true only when a new tracker was created. With no tracker, startTracking("X")
	 * creates one and returns true; a second startTracking("X") returns false and changes nothing;
	 * startTracking("Y") stops the old tracker and creates one for Y; startTracking("") stops the
	 * current tracker and returns false, leaving tracking off.
	 */
	public boolean startTracking(String trackingId) {
		boolean tracking = false;
		if (!this.trackingId.equals(trackingId) || (tracker == null)) {
			this.trackingId = trackingId;
			if (tracker != null) {
				dispatch();
				stopTracking();
			}
			if (!trackingId.equals("")) {
				tracker = analyticsInstance.a("activeTracker", trackingId);
				// The app id is written only when tracker.a("&aid") yields null, while the name
				// and version are set on every start.
				if (tracker.a("&aid") == null) {
					tracker.a("&aid", appId);
				}
				tracker.a("&an", appName);
				tracker.a("&av", appVersion);
				DebugLog.log("Analytics", "START:TrackingId:" + tracker.a("&tid"));
				DebugLog.log("Analytics", "START:appId:" + tracker.a("&aid"));
				DebugLog.log("Analytics", "START:appName:" + tracker.a("&an"));
				DebugLog.log("Analytics", "START:appVersion:" + tracker.a("&av"));
				tracking = true;
			}
		}
		return tracking;
	}

	public void stopTracking() {
		if (tracker != null) {
			analyticsInstance.a(tracker.a());
			tracker = null;
			DebugLog.log("Analytics", "STOP:" + trackingId);
		}
	}
	
	public void sendPageView(String pageName) {
		if (tracker != null) {
			tracker.a("&cd", pageName);
			tracker.a(com.google.a.a.a.aq.b().a());
			DebugLog.log("Analytics", "PAGEVIEW:" + pageName);
		}
	}
}
