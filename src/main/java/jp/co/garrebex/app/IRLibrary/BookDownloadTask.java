package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * Downloads a library book's content file for the shelf to directory/fileName.extension; arg1 is
 * the result of downloadToFile (1 ok, -2 storage full, -3 cancelled, 0 failed).
 */
class BookDownloadTask implements Runnable {

	private final Handler handler;
	private final BookItem bookItem;
	final BookShelfViewActivity activity;

	BookDownloadTask(BookShelfViewActivity activity, BookItem item, Handler handler) {
		this.activity = activity;
		this.bookItem = item;
		this.handler = handler;
	}

	public void run() {
		String url = activity.app.serverURL + "files/" + bookItem.fileName + "/" + bookItem.fileName + "." + bookItem.extension;
		String path = bookItem.directory + "/" + bookItem.fileName + "." + bookItem.extension;
		Message message = new Message();
		message.arg1 = activity.app.downloadToFile(url, path, activity.progressDialog);
		handler.sendMessage(message);
	}

	// removes what a download that did not finish left of the item's file
	void cancelDownload(BookItem item) {
		new File(item.directory + "/" + item.fileName + "." + item.extension + ".tmp").delete();
	}
}
