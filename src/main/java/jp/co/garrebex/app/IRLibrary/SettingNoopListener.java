package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

/**
 * A dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
class SettingNoopListener implements DialogInterface.OnClickListener {
	final SettingActivity activity;

	SettingNoopListener(SettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
