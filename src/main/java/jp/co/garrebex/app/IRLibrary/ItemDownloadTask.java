package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: ItemDownloadTask クラス</p>
 * <p>機能説明: 記事のファイルをライブラリからダウンロードする。</p>
 */
class ItemDownloadTask implements Runnable {

	private final Handler handler;
	private final BookItem bookItem;
	final AppStartActivity activity;

	ItemDownloadTask(AppStartActivity activity, BookItem item, Handler handler) {
		this.activity = activity;
		this.bookItem = item;
		this.handler = handler;
	}

	/**
	 * Downloads the content file to directory/fileName.extension; arg1 is the result of
	 * downloadToFile (1 ok, -2 storage full, -3 cancelled, 0 failed).
	 */
	public void run() {
		String url = activity.app.serverURL + "files/" + bookItem.fileName + "/" + bookItem.fileName + "." + bookItem.extension;
		String path = bookItem.directory + "/" + bookItem.fileName + "." + bookItem.extension;
		Message message = new Message();
		message.arg1 = activity.app.downloadToFile(url, path, activity.progressDialog);
		handler.sendMessage(message);
	}
}
