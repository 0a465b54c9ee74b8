package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class EmptyDialogClickListener2 implements DialogInterface.OnClickListener {
	final SettingActivity activity;

	EmptyDialogClickListener2(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Empty: pressing this button just lets the dialog close.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
