/*
 * Dialog button handler that finishes the AppStartActivity whichever button was pressed, since
 * which is ignored.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
	final AppStartActivity ma;

	FinishDialogClickListener(final AppStartActivity ma) {
		this.ma = ma;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		ma.finish();
	}
}
