/*
 * Handles the background colour list. The chosen entry is a decimal string of a colour int, which
 * is stored under "backGroundColor" and then mapped to one of five summaries.
 */
package jp.co.garrebex.app.IRLibrary;

import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;

class BackgroundColorChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	private final CharSequence[] summaries;

	BackgroundColorChangeListener(SettingActivity activity, CharSequence[] summaries) {
		this.activity = activity;
		this.summaries = summaries;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue != null) {
			ListPreference listPreference = (ListPreference) preference;
			activity.app.preferences.saveInt("backGroundColor", Integer.valueOf((String) newValue));
			listPreference.setValue((String) newValue);
			int colorVal = Integer.valueOf((String)newValue);
			// Maps known colours to summary slots: WHITE gives 4, LTGRAY 3, DKGRAY 1 and BLACK 0.
			// Any other colour, such as Color.GRAY, falls to slot 2.
			int summaryIdx = colorVal==Color.WHITE ? 4 : colorVal==Color.LTGRAY ? 3 : colorVal==Color.DKGRAY ? 1 : colorVal==Color.BLACK ? 0 : 2;
			listPreference.setSummary(this.summaries[summaryIdx]);
			// When the screen was opened from the document view, flags the open book so it is
			// redrawn with the new colour.
			if (activity.fromDocumentView)
				activity.bookItemChanged = true;
		}
		// Returns false so the preference does not apply the value a second time, because setValue
		// above has already done it.
		return false;
	}
}
