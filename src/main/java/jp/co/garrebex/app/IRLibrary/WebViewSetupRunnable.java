/*
 * Configures a WebView for zoom and JavaScript, stops scripts from opening windows, turns off
 * multiple windows, then loads the URL. The settings are applied first, so the first page already
 * loads with them.
 */
package jp.co.garrebex.app.IRLibrary;

import android.webkit.WebView;

// WebView設定
class WebViewSetupRunnable implements Runnable {
	final AppGlobal app;
	private final WebView webView;
	private final String url;

	WebViewSetupRunnable(final AppGlobal app, final WebView webView, final String url) {
		this.app = app;
		this.webView = webView;
		this.url = url;
	}

	@Override
	public void run() {
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.loadUrl(url);
	}
}
