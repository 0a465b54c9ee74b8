/*
 * When the home-path preference is clicked, shows the home-path warning from the settings
 * activity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;

	PreferenceClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.showHomePathWarning(preference);
		// Returns false, so the click is not marked as consumed.
		return false;
	}
}
