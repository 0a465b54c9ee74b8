/*
 * WebViewClient that shows a loading view while a page loads and hides it when the load finishes
 * or fails. Load errors and SSL errors are reported as toasts. In mode 1, tapped links go through
 * AppGlobal.openUrlOrDialog instead of loading in the WebView.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//リンク遷移時のローディング表示
class LoadingWebViewClient extends WebViewClient {
	final AppGlobal app;
	private final View loadingView;
	private final int mode;
	private final Activity activity;

	LoadingWebViewClient(final AppGlobal app, final View loadingView, final int mode, final Activity activity) {
		super();
		this.app = app;
		this.loadingView = loadingView;
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, 
			final String description, final String failingUrl) {
		// The indicator is hidden here as well, so a failed load does not leave it showing.
		loadingView.setVisibility(View.INVISIBLE);
		app.showToast(description);
	}
	
	@Override
	public void onReceivedSslError(final WebView view, 
			final SslErrorHandler handler, final SslError error) {
		app.showToast("SSL Certificate is not from a trusted authority.");
		// Cancelling aborts the load of the page whose certificate was rejected.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean handled = false;
    	// A positive hit-test type means a page element was hit; type 0 (unknown) falls through
    	// and the WebView loads the URL itself.
    	if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
    		if (mode == 1) {
				app.openUrlOrDialog(activity, url, 1, 1);
				handled = true;
    		}
		}
		// false lets the WebView load the URL normally; true means openUrlOrDialog has taken the
		// link over.
		return handled;
	}
}
