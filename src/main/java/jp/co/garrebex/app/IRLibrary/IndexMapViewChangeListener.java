/*
 * Saves the index-map-view switch under "enableIndexMapView".
 */
package jp.co.garrebex.app.IRLibrary;

import android.preference.Preference;

class IndexMapViewChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;

	IndexMapViewChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean enableIndexMapView = (Boolean) newValue;
		activity.app.preferences.saveBoolean("enableIndexMapView", enableIndexMapView);
		// Returns true so the switch also keeps its own checked state.
		return true;
	}
}
