package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * <p>クラス名: AppUnLockPasswordListener クラス</p>
 * <p>機能説明: アプリロックを解除を行う際の処理を行う。</p>
 */
class AppUnLockPasswordListener implements DialogInterface.OnClickListener {
	final AppUnLockActivity activity;
	
	private final EditText passwordField;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param act
	 * @param passwordField
	 */
	AppUnLockPasswordListener(AppUnLockActivity act, EditText passwordField) {
		activity = act;
		
		this.passwordField = passwordField;
	}
	
	/**
	 * <p>ボタン押下時のクリックリスナー</p>
	 * <p>パスワードを確認し、正しければ画面を閉じる。</p>
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.checkPassword(passwordField.getText().toString())) {
			// ロック解除
			activity.finish();
			
		} else {
			// Input password again 
			activity.showPasswordDialog();
		}
	}
}
