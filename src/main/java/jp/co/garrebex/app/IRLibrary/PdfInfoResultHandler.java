package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * Result of PdfInfoLoader (arg1 of applyPdfInfo): the book opens with the info it has, unless the
 * library no longer has it or the progress dialog was cancelled.
 */
class PdfInfoResultHandler extends Handler {
	private final BookItem item;
	final BookShelfViewActivity activity;

	PdfInfoResultHandler(BookShelfViewActivity activity, BookItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == -3) {
			return;
		}
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (msg.arg1 == -9) {
			activity.app.showToast(activity.getString(R.string.msg_ThisContentDoesNotExist));
			return;
		}
		activity.openItem(item);
	}
}
