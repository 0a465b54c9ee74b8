/*
 * Opens the margin setting screen for the current book, passing the book bean, setting mode 1 and
 * the fromDocumentView flag, with request code 1000.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.preference.Preference;

class OpenMarginSettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity owner;
	
	OpenMarginSettingClickListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(owner.getApplicationContext(), MarginSettingActivity.class);
		intent.putExtra("bookItemBean", owner.bookItem);
		intent.putExtra("settingMode", 1);
		intent.putExtra("fromDocumentView", owner.fromDocumentView);
		owner.startActivityForResult(intent, 1000);
		owner.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		// Returning false lets the preference's default click handling still run.
		return false;	
	}
}
