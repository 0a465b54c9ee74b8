/*
 * Dialog click handler whose onClick does nothing for any button.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
	final ScenarioActivity owner;
	
	EmptyDialogListener(ScenarioActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}	
}
