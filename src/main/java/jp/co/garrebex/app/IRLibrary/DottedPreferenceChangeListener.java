package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class DottedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity owner;
	
	DottedPreferenceChangeListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String url = ((String)newValue).trim();
		boolean valid = owner.checkBookName(owner.bookItem, url);
		if (valid) {
			owner.bookItem.fileName = url;
			// The extension is kept outside the validated name, so "book" with "pdf" shows
			// "book.pdf".
			preference.setSummary(url + "." + owner.bookItem.extension);
			owner.bookItemChanged = true;
		}
		return valid;
	}
}
