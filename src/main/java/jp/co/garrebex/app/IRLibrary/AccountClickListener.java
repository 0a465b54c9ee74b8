/*
 * Click handler that forwards any click on its view to the AccountActivity's closeAccounts.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class AccountClickListener implements View.OnClickListener {
	final AccountActivity ma;

	AccountClickListener(final AccountActivity ma) {
		this.ma = ma;
	}

	@Override
	public void onClick(final View v) {
		ma.closeAccounts();
	}
}
