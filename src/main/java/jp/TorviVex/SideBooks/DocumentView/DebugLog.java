package jp.TorviVex.SideBooks.DocumentView;

import android.util.Log;

/**
 * The app's log: messages go to android.util.Log. A null message (such as a missing
 * getLocalizedMessage()) is logged as "null" rather than thrown on.
 */
public class DebugLog {
	private static final String TAG = "SideBooks";

	public static void log(String tag, String msg) {
		Log.i(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
