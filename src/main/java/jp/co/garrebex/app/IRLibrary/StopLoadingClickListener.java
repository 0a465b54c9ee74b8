/*
 * Dialog button handler that stops the WebView's current load and unregisters the WebView from the
 * activity's context menu, whichever button was pressed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

class StopLoadingClickListener implements DialogInterface.OnClickListener {
	final AppGlobal app;
	private final WebView webView;
	private final Activity activity;

	StopLoadingClickListener(final AppGlobal app, 
		final WebView webView, final Activity activity) {
		this.app = app;
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		webView.stopLoading();
		activity.unregisterForContextMenu(webView);
	}
}
