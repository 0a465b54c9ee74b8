/*
 * Background request for a book's PDF info. It builds a getPdfInfo query from the app's login
 * state and fetches it with retries. The response is applied to the item, and applyPdfInfo's
 * return value goes to the handler in arg1.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

// PDFの情報を取得
class PdfInfoRunnable implements Runnable {
	final AppStartActivity ma;
	private final BookItem item;
	private final Handler handler;

	PdfInfoRunnable(final AppStartActivity ma, final BookItem item, final Handler handler) {
		this.ma = ma;
		this.item = item;
		this.handler = handler;
	}

	public void run() {
		String result = null;
		try {
			// Only user name and password are URL-encoded as UTF-8; the guest flag, API version
			// and book id are appended as they are.
			String url = ma.app.serverURL + "json/getPdfInfo.php"
					+ "?usr=" + URLEncoder.encode(ma.app.userName, "utf-8")
					+ "&psw=" + URLEncoder.encode(ma.app.userPass, "utf-8")
					+ "&gst=" + ma.app.isGuest
					+ "&api=" + ma.app.apiVersion
					+ "&id=" + item.bookId;
			result = ma.app.fetchStringWithRetry(url, 2);
		} catch (UnsupportedEncodingException e) {
		}
		// If encoding failed, result stays null and is still passed to applyPdfInfo.
		Message mes = new Message();
		mes.arg1 = ma.app.applyPdfInfo(result, item, ma.progressDialog);
		handler.sendMessage(mes);
	}
}
