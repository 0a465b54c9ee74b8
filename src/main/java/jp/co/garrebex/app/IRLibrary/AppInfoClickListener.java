/*
 * Click handler that opens the AppInfoActivity's local tutorial dialog, whatever view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class AppInfoClickListener implements View.OnClickListener {
	final AppInfoActivity ma;

	AppInfoClickListener(final AppInfoActivity ma) {
		this.ma = ma;
	}

	@Override
	public void onClick(final View v) {
		ma.showLocalTutorialDialog();
	}
}
