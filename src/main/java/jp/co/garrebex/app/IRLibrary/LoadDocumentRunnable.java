/*
 * Background lookup of a book by id that stores the requested page as its last read page and
 * returns the book to the handler as message what 1.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

//文書読み込み
class LoadDocumentRunnable implements Runnable {
	final AppGlobal app;
	private final String bookId;
	private final int page;
	private final Message mes;
	private final Handler handler;

	LoadDocumentRunnable(final AppGlobal app, final String bookId, 
		final int page, final Message mes, final Handler handler) {
		this.app = app;
		this.bookId = bookId;
		this.page = page;
		this.mes = mes;
		this.handler = handler;
	}

	public void run() {
		BookItem bookItem = app.findBook(bookId);
		// A page of 0 or less leaves lastReadPage untouched; a missing book is still sent, with
		// obj null.
		if (bookItem != null && page > 0) {
			bookItem.lastReadPage = page;
		}
		mes.what = 1;
		mes.obj = bookItem;
		handler.sendMessage(mes);
	}
}
