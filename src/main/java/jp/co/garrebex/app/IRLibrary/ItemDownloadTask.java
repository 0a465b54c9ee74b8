package jp.co.garrebex.app.IRLibrary;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: ItemDownloadTask クラス</p>
 * <p>機能説明: 記事のファイルをライブラリからダウンロードする。</p>
 */
class ItemDownloadTask implements Runnable {

	private final Handler handler;
	private final BookItem bookItem;
	private final AppGlobal app;
	private final ProgressDialog progressDialog;

	ItemDownloadTask(AppGlobal app, ProgressDialog progressDialog, BookItem item, Handler handler) {
		this.app = app;
		this.progressDialog = progressDialog;
		this.bookItem = item;
		this.handler = handler;
	}

	/**
	 * Downloads the content file to directory/fileName.extension; arg1 is the result of
	 * downloadToFile (1 ok, -2 storage full, -3 cancelled, 0 failed).
	 */
	public void run() {
		String url = app.serverURL + "files/" + bookItem.fileName + "/" + bookItem.fileName + "." + bookItem.extension;
		String path = bookItem.directory + "/" + bookItem.fileName + "." + bookItem.extension;
		Message message = new Message();
		message.arg1 = app.downloadToFile(url, path, progressDialog);
		handler.sendMessage(message);
	}

	// removes what a download that did not finish left of the item's file
	void cancelDownload(BookItem item) {
		new File(item.directory + "/" + item.fileName + "." + item.extension + ".tmp").delete();
	}
}
