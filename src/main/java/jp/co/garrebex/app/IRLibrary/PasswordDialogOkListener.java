/*
 * Handles the OK button of the two-step app-lock password dialog. The first step stores the typed
 * entry on the activity and reopens the dialog in confirm mode. The confirm step compares its
 * entry with the stored first entry.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

class PasswordDialogOkListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	private final Preference preference;
	private final boolean isConfirmStep;
	private final EditText passwordInput;

	PasswordDialogOkListener(SettingActivity activity, boolean isConfirmStep,
			EditText passwordInput, Preference preference) {
		this.activity = activity;
		this.isConfirmStep = isConfirmStep;
		this.passwordInput = passwordInput;
		this.preference = preference;
	}

	public void onClick(DialogInterface dialog, int which) {
		// On the first pass the entry is held in firstPasswordEntry, and the dialog reopens to ask
		// for confirmation.
		if (!this.isConfirmStep) {
			activity.firstPasswordEntry = this.passwordInput.getText()
					.toString();
			activity.showAppLockDialog(this.preference, true);
		} else {
			// On the confirm step, the entry held by the activity from the first pass is the value
			// it is checked against.
			String confirmEntry = this.passwordInput.getText().toString();
			if (confirmEntry.equals(activity.firstPasswordEntry)) {
				// On a match, the lock flag is saved, and the password is stored only in the form
				// returned by encryptString.
				activity.app.preferences.saveBoolean("appStartLock", true);
				activity.app.preferences.saveString("appPassWord",
						activity.app.encryptString(confirmEntry));
			} else {
				// On a mismatch, shows an error and starts again from the first step, which
				// replaces firstPasswordEntry. Nothing is saved.
				activity.app.showToast(activity.getString(R.string.msg_missPassword));
				activity.showAppLockDialog(this.preference, false);
			}
		}
	}
}
