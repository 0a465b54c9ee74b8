/*
 * Handles the cancel button of the app-lock password dialog. It clears the stored "appStartLock"
 * flag and unchecks the lock preference, so the screen matches what is stored.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

class PasswordDialogCancelListener implements DialogInterface.OnClickListener
{
	final SettingActivity activity;
	private final Preference preference;

	PasswordDialogCancelListener(SettingActivity activity, Preference preference)
	{
		this.activity = activity;
		this.preference = preference;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.app.preferences.saveBoolean("appStartLock", false);
		// Before Ice Cream Sandwich the preference must be a CheckBoxPreference, and from then on
		// a SwitchPreference. Any other type fails the cast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			((CheckBoxPreference)preference).setChecked(false);
		else
			((SwitchPreference)preference).setChecked(false);
	}
}
