/*
 * Handles the end of a download on the handler's thread: it closes the progress dialog if it is
 * showing, then opens the book in the viewer and logs a download event if the book's file now
 * exists, or else shows a toast chosen by message.arg1.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: AppStartDownloadHandler クラス</p>
 * <p>機能説明: ネットワークから記事のダウンロード結果に応じて処理分けを行う。</p>
 */
class AppStartDownloadHandler extends Handler {
	final AppStartActivity activity;

	private final BookItem bookItem;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 * @param item
	 */
	AppStartDownloadHandler(AppStartActivity activity, BookItem item) {
		this.activity = activity;
		
		this.bookItem = item;
	}

	/**
	 * <p>Handlerのメッセージ応答メソッド</p>
	 * <p>ダウンロード結果に応じて雑誌の表示を行う。</p>
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message message) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// The path is directory/fileName.extension. Whether this file exists decides success, not
		// the message, so a file on disk opens even when arg1 reports failure.
		File file = new File(bookItem.directory + "/" + bookItem.fileName + "." + bookItem.extension);
		if (file.exists()) {
			bookItem.fileSize = file.length();
			
			// コンテンツを表示
			activity.startViewer(bookItem);
			
			activity.app.analytics.sendEvent(activity.app.userName, "BsDownloadItem", "BsDownloadItem(" + bookItem.seqId + "." + bookItem.viewName + ")", 1L);

		} else if (message.arg1 == 0) {
			activity.app.showToast(activity.getString(R.string.msg_Download_faled));
		} else if (message.arg1 == -2) {
			activity.app.showToast(activity.getString(R.string.msg_storage_remainder));
		}
	}
}
