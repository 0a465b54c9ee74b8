/*
 * Handles the app-start-lock switch on the settings screen. It compares the new value with the
 * stored "appStartLock" flag, saves any change, and when the lock is switched on it opens the
 * password dialog at its first step.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class AppStartLockChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	AppStartLockChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean appStartLock = ((Boolean) newValue).booleanValue();
		boolean prevVal = activity.app.preferences.loadBoolean("appStartLock", false).booleanValue();
		// An unchanged value is accepted as it is, with nothing saved and no prompt shown.
		if (prevVal == appStartLock) 
			return true;
		activity.app.preferences.saveBoolean("appStartLock", appStartLock);
		// Only switching the lock on asks for a password. Switching it off just stores false.
		if (appStartLock)
			activity.showAppLockDialog(preference, false);
		return true;
	}
}
