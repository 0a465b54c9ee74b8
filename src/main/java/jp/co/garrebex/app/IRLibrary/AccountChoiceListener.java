/*
 * Deletes the account whose id was given at construction when the dialog's first item (index 0) is
 * chosen; any other choice does nothing.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class AccountChoiceListener implements DialogInterface.OnClickListener {
	final AccountActivity activity;
	
	private final int accountId;
	
	AccountChoiceListener(AccountActivity act, int accountId) {
		activity = act;
		
		this.accountId = accountId;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.deleteAccount(accountId);		// Main スレッド
		}
	}
}
