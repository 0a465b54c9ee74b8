/*
 * When the margin preference is clicked, opens MarginSettingActivity and waits for its result. It
 * passes along the current book item, setting mode 2 and whether the screen came from the document
 * view.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.preference.Preference;

class MarginSettingOpenListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;

	MarginSettingOpenListener(SettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MarginSettingActivity.class);
		intent.putExtra("bookItemBean", activity.bookItem);
		intent.putExtra("settingMode", 2);
		intent.putExtra("fromDocumentView", activity.fromDocumentView);
		// The result comes back to the settings activity under request code 1000.
		activity.startActivityForResult(intent, 1000);
		activity.overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		// Returns false, leaving the click to any default handling as well.
		return false;
	}
}
