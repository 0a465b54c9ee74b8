/*
 * Fetches the first 30 search results from the server's getSearchResult endpoint on a worker
 * thread. It then has the activity parse them and signals the handler: arg1 1 on failure, an empty
 * message on success.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class GlobalSearchQueryTask implements Runnable {
	final BookGlobalSearchActivity activity;
	
	private final String query;
	private final Handler handler;
	private final int type;
	
	GlobalSearchQueryTask(BookGlobalSearchActivity activity, int type, String query, Handler handler) {
		this.activity = activity;
		
		this.type = type;
		this.query = query;
		this.handler = handler;
	}
	
	public void run() {
		String category = activity.currentFolderId;
		// The root folder is sent as an empty id.
		if (category.equals("root")) {
			category = "";
		}
		
		String resultString = null;
		try {
			String urlString = activity.appGlobal.serverURL + "json/getSearchResult.php"
				+ "?usr=" + URLEncoder.encode(activity.appGlobal.userName, "utf-8")
				+ "&psw=" + URLEncoder.encode(activity.appGlobal.userPass, "utf-8")
				+ "&gst=" + activity.appGlobal.isGuest
				+ "&api=" + activity.appGlobal.apiVersion
				+ "&id=" + category
				+ "&tp=" + type
				+ "&q=" + query
				+ "&sr=0&row=30";
			// A null result, or an encoding exception that skips the fetch, takes the failure path
			// below.
			resultString = activity.appGlobal.fetchStringWithRetry(urlString, 2);
		} catch (UnsupportedEncodingException e) {
		}
		
		// If the progress dialog is no longer showing, nothing is parsed or sent.
		if (activity.progressDialog.isShowing()) {
			// Post the updates to the UI thread
			if (resultString == null) {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} else {
				activity.parseResults(resultString);
				
				handler.sendEmptyMessage(0);
			}
		}
	}
}
