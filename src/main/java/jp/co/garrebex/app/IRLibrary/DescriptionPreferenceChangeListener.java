/*
 * Accepts an edited display name only if the owner's checkBookName passes for the trimmed text;
 * the name then becomes viewName and the summary, and the book is marked changed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class DescriptionPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity owner;
	
	DescriptionPreferenceChangeListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String name = ((String)newValue).trim();
		boolean valid = owner.checkBookName(owner.bookItem, name);
		if (valid) {
			owner.bookItem.viewName = name;
			preference.setSummary(name);
			owner.bookItemChanged = true;
		}
		// Returning false makes the preference keep its old value.
		return valid;
	}
}
