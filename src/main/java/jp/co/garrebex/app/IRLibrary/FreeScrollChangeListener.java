/*
 * Handles the free-scroll list. The parsed index sets the "freeScroll" flag and chooses the
 * summary.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.ListPreference;
import android.preference.Preference;

class FreeScrollChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	FreeScrollChangeListener(SettingActivity activity,
			CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			int index = Integer.valueOf((String) newValue);
			// This test is the reverse of the curl and double-page lists: "0" stores false, and
			// "1" or any other index stores true.
			activity.app.preferences.saveBoolean("freeScroll", index!=0);
			listPreference.setValue((String) newValue);
			listPreference.setSummary(this.summaries[index]);
		}
		// Returns false because setValue has already applied the choice.
		return false;
	}
}
