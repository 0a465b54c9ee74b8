/*
 * Saves the link-button switch under "visibleLinkButton".
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class VisibleLinkButtonChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	VisibleLinkButtonChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean visibleLinkButton = (Boolean) newValue;
		activity.app.preferences.saveBoolean("visibleLinkButton", visibleLinkButton);
		// Coming from the document view, the open book is marked as changed so its link buttons
		// are refreshed.
		if (activity.fromDocumentView)
			activity.bookItemChanged = true;
		// Returns true so the switch keeps its new state.
		return true;
	}
}
