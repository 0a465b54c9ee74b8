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
		String json = null;
		try
		{
			String request =
					activity.appGlobal.serverURL+"json/getPdfInfo.php"+
					"?usr="+URLEncoder.encode(activity.appGlobal.userName, "utf-8")+
					"&psw="+URLEncoder.encode(activity.appGlobal.userPass, "utf-8")+
					"&gst="+activity.appGlobal.isGuest+
					"&api="+activity.appGlobal.apiVersion+
					"&id="+item.bookId;

			json = activity.appGlobal.fetchStringWithRetry(request,2);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		Message m = new Message();
		m.arg1 = activity.appGlobal.applyPdfInfo(json,item,activity.progressDialog);
		handler.sendMessage(m);
	}
}
