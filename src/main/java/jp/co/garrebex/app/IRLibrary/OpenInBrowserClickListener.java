/*
 * Dialog button handler that passes the WebView's current URL to AppGlobal.openUrlOrDialog with
 * the same 1, 1 arguments LoadingWebViewClient uses for tapped links.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

class OpenInBrowserClickListener implements DialogInterface.OnClickListener {
	final AppGlobal app;
	private final Activity activity;
	private final WebView webView;

	OpenInBrowserClickListener(final AppGlobal app, final Activity activity, final WebView webView) {
		this.app = app;
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		app.openUrlOrDialog(activity, webView.getUrl(), 
				1, 1);
	}
}
