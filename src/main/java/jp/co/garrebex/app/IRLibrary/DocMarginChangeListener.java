/*
 * Handles the document-margin list. It turns the entry string into a float margin stored under
 * "docMargin", along with the matching summary.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.ListPreference;
import android.preference.Preference;

class DocMarginChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	DocMarginChangeListener(SettingActivity activity,
			CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			int idx = 0;
			// Entry "0", or any unexpected string, keeps 40 with summary 0. Entry "1" gives 4 with
			// summary 1, and "2" gives 0 with summary 2.
			float margin = 40f;
			if (newValue.equals("1")) { margin = 4f; idx = 1; }
			if (newValue.equals("2")) { margin = 0f; idx = 2; }
			activity.app.preferences.saveFloat("docMargin", margin);
			listPreference.setValue((String) newValue);
			listPreference.setSummary(this.summaries[idx]);
		}
		// Returns false because setValue has already applied the choice.
		return false;
	}
}
