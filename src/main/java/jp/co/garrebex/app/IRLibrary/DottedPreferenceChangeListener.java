/*
 * Handles an edited file name: when checkBookName accepts the trimmed name, it renames the book's
 * file in its directory, keeping the extension, and updates the bean, the summary and the changed
 * flag.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

import java.io.File;

class DottedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity owner;
	
	DottedPreferenceChangeListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String newName = ((String)newValue).trim();
		boolean valid = owner.checkBookName(owner.bookItem, newName);
		if (valid) {
			// The book's file takes the new name.
			new File(owner.bookItem.directory, owner.bookItem.fileName + "." + owner.bookItem.extension).renameTo(new File(owner.bookItem.directory, newName + "." + owner.bookItem.extension));
			owner.bookItem.fileName = newName;
			// Example: the name "vol2" with the extension "pdf" shows "vol2.pdf" as the summary.
			preference.setSummary(newName + "." + owner.bookItem.extension);
			owner.bookItemChanged = true;
		}
		return valid;
	}
}
