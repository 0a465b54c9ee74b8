/*
 * Handles the single- or double-page list. The parsed index sets the "doublePage" flag and selects
 * the summary.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.ListPreference;
import android.preference.Preference;

class DoublePageChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	DoublePageChangeListener(SettingActivity activity,
			CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			int idx = Integer.valueOf((String) newValue);
			// Index 0 means double page, so "0" stores true and "1" stores false. ReaderSettings
			// writes this same key when no accounts exist yet.
			activity.app.preferences.saveBoolean("doublePage", idx==0);
			listPreference.setValue((String) newValue);
			listPreference.setSummary(this.summaries[idx]);
		}
		// Returns false because the value was already applied by setValue.
		return false;
	}
}
