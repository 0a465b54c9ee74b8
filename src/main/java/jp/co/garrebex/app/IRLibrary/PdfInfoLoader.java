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
					activity.appGlobal.serverUrl+"json/getPdfInfo.php"+
					"?usr="+URLEncoder.encode(activity.appGlobal.userName, "utf-8")+
					"&psw="+URLEncoder.encode(activity.appGlobal.userPassword, "utf-8")+
					"&gst="+activity.appGlobal.guestFlag+
					"&api="+activity.appGlobal.apiKey+
					"&id="+item.bookId;

			json = activity.appGlobal.sendRequest(request,2);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		Message m = new Message();
		m.arg1 = activity.appGlobal.parsePdfInfo(json,item,activity.progressDialog);
		handler.sendMessage(m);
	}
}
