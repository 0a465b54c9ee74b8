package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

/**
 * <p>クラス名: AppStartProgressCancelListener クラス</p>
 * <p>機能説明: 進捗ダイアログのキャンセルを行う。</p>
 */
class AppStartProgressCancelListener implements DialogInterface.OnClickListener {
	final AppStartActivity activity;

	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 */
	AppStartProgressCancelListener(AppStartActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * <p>ダイアログのボタンのクリックリスナー</p>
	 * <p>ダイアログをキャンセルする。</p>
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 処理の中断
		activity.progressDialog.cancel();
	}
}
