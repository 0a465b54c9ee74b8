/*
 * Handles the result of fetching a file from an outside link. It dismisses the progress dialog and
 * opens the book whose id arrives in message.obj. A null obj gives a download-failed toast. In
 * every case it then clears the activity's uri and finishes it.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: AppStartErrorHandler クラス</p>
 * <p>機能説明: ファイル単位のリンクからの起動時に、ファイル取得結果に応じた処理を行う。</p>
 */
class AppStartErrorHandler extends Handler {
	final AppStartActivity activity;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 */
	AppStartErrorHandler(AppStartActivity activity) {
		this.activity = activity;
	}

	/**
	 * <p>Handlerのメッセージ応答メソッド</p>
	 * <p>取得できたファイルを開き、失敗時はメッセージを表示する。</p>
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message message) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (message.obj != null) {
			// An empty id, or an id that findBook does not resolve, opens nothing and shows no
			// toast.
			if (!message.obj.equals("")) {
				BookItem item = activity.app.findBook((String)message.obj);
				if (item != null) {
					activity.openItem(item);
				}
			}
		} else {
			activity.app.showToast(activity.getString(R.string.msg_Download_faled));
		}
		activity.uri = null;
		activity.finish();
	}
}
