/*
 * Passes the new value of the rotation-lock switch to the settings activity's applyRotationLock.
 * It returns true, so the switch also stores its state.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class PreferenceBooleanListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	PreferenceBooleanListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean rotationLock = (Boolean) newValue;
		activity.applyRotationLock(rotationLock);
		return true;
	}
}
