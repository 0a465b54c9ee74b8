/*
 * Saves the status-bar switch under "StatusbarVisible" and applies it to the host window straight
 * away.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.preference.Preference;
import android.view.WindowManager;

class StatusBarVisibleChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final Activity hostActivity;

	StatusBarVisibleChangeListener(SettingActivity activity, Activity hostActivity) {
		this.activity = activity;
		this.hostActivity = hostActivity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean statusBarVisible = (Boolean) newValue;
		activity.app.preferences.saveBoolean("StatusbarVisible", statusBarVisible);
		// Full screen is set only when the bar is hidden and the screen came from the document
		// view. Hiding it from the main settings clears the flag, so the bar stays visible there.
		if (!statusBarVisible && activity.fromDocumentView)
			this.hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			this.hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Returns true so the switch keeps its new state.
		return true;
	}
}
