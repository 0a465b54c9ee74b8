/*
 * When a dialog button is pressed, opens a directory selection dialog that starts at the
 * activity's homePath and is titled with the preference's title. The chosen path is passed on to a
 * DirectoryPickerHandler.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.Preference;

class DirectoryPickerClickListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	private final Activity hostActivity;
	private final Preference preference;

	DirectoryPickerClickListener(SettingActivity activity,
			Activity hostActivity, Preference preference) {
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.preference = preference;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The handler is given this listener as its owner, so that it can reach the settings
		// activity and update homePath.
		DirectoryPickerHandler handler = new DirectoryPickerHandler(this, this.preference);
		activity.app.showSelectDialog(hostActivity, this.preference
				.getTitle().toString(), activity.homePath, true,
				true, handler);
	}
}
