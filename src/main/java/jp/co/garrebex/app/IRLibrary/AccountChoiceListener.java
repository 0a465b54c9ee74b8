package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class AccountChoiceListener implements DialogInterface.OnClickListener {
	final AccountActivity activity;
	
	private final int position;
	
	AccountChoiceListener(AccountActivity act, int position) {
		activity = act;
		
		this.position = position;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.deleteAccount(position);		// Main スレッド
		}
	}
}
