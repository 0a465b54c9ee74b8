package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

/**
 * <p>クラス名: AppStartCancelListener クラス</p>
 * <p>機能説明: ボタンを押された場合に進捗ダイアログをキャンセルする。</p>
 */
class AppStartCancelListener implements DialogInterface.OnClickListener {
	final AppStartActivity activity;

	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 */
	AppStartCancelListener(AppStartActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * <p>ボタン押下時のクリックリスナー</p>
	 * <p>進捗ダイアログをキャンセルする。</p>
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.progressDialog.cancel();
	}
}
