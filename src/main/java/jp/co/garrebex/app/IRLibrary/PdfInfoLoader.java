/*
 * Fetches a book's PDF info from the server, lets the app apply it to the item, and sends the
 * resulting code to the given handler as arg1. The request carries the URL-encoded user name and
 * password, the guest flag, the API version and the book id.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class PdfInfoLoader implements Runnable
{
	private final BookItem item;
	private final Handler handler;
	final BookShelfViewActivity activity;

	PdfInfoLoader(BookShelfViewActivity outer, BookItem i, Handler h)
	{
		activity=outer;
		item = i;
		handler = h;
	}

	@Override
	public void run()
	{
		// Stays null if encoding throws, and null is still passed to applyPdfInfo below.
		String json = null;
		try
		{
			String request =
					activity.app.serverURL+"json/getPdfInfo.php"+
					"?usr="+URLEncoder.encode(activity.app.userName, "utf-8")+
					"&psw="+URLEncoder.encode(activity.app.userPass, "utf-8")+
					"&gst="+activity.app.isGuest+
					"&api="+activity.app.apiVersion+
					"&id="+item.bookId;

			json = activity.app.fetchStringWithRetry(request,2);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		Message m = new Message();
		m.arg1 = activity.app.applyPdfInfo(json,item,activity.progressDialog);
		handler.sendMessage(m);
	}
}
