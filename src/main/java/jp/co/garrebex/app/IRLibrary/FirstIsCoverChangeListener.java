/*
 * Handles the first-page-is-cover list. The parsed index sets the "firstIsCover" flag and picks
 * the summary.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.ListPreference;
import android.preference.Preference;

class FirstIsCoverChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	FirstIsCoverChangeListener(SettingActivity activity,
			CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			int index = Integer.valueOf((String) newValue);
			// Index 0 means the first page is a cover, so "0" stores true and any other index
			// stores false.
			activity.app.preferences.saveBoolean("firstIsCover", index==0);
			listPreference.setValue((String) newValue);
			listPreference.setSummary(this.summaries[index]);
		}
		// Returns false because setValue has already applied the choice.
		return false;
	}
}
