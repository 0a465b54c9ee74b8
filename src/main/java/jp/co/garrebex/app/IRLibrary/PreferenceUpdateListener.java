/*
 * Passes seek-bar changes to the settings activity's applyBrightness, with the raw new value. It
 * returns true, so the preference keeps the value.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class PreferenceUpdateListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	PreferenceUpdateListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The preference must be a SeekBarPreference, or the cast fails.
		SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
		activity.applyBrightness(seekBarPreference, newValue);
		return true;
	}
}
