package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

/**
 * <p>クラス名: AppUnLockCancelListener クラス</p>
 * <p>機能説明: アプリロックダイアログでキャンセルを押された場合の処理を行う。</p>
 */
class AppUnLockCancelListener implements DialogInterface.OnClickListener {
	final AppUnLockActivity activity;

	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 */
	AppUnLockCancelListener(AppUnLockActivity activity) {
		this.activity = activity;
	}

	/**
	 * <p>ボタン押下時のクリックリスナー</p>
	 * <p>ダイアログを閉じ、バックグラウンドに回す。</p>
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ロックの解除はしない
		activity.moveToBackground();
	}
}
