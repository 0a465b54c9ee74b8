package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

/**
 * Accepts an edited title only when the owner's checkName passes for the trimmed text with false
 * as the second argument. An accepted title becomes viewName and the summary, and the book is
 * marked changed.
 */
class TextPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity owner;
	
	TextPreferenceChangeListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String title = ((String)newValue).trim();
		boolean valid = owner.checkName(title, false);
		if (valid) {
			owner.bookItem.viewName = title;
			preference.setSummary(title);
			owner.bookItemChanged = true;
		}
		return valid;
	}
}
