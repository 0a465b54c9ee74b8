/*
 * Handles the reading-direction list and stores the parsed entry under "readDirection".
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.ListPreference;
import android.preference.Preference;

class ReadDirectionChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	ReadDirectionChangeListener(SettingActivity activity,
			CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			int value = Integer.valueOf((String) newValue);
			// Unlike the boolean lists, the index is stored as an int, so "1" is saved as 1.
			activity.app.preferences.saveInt("readDirection", value);
			listPreference.setValue((String) newValue);
			// The same number selects the summary, so the array needs an element at each entry
			// value.
			listPreference.setSummary(this.summaries[value]);
		}
		// Returns false because setValue has already applied the choice.
		return false;
	}
}
