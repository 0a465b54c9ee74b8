/*
 * Runs the web view that shows shelf content. It shows the loading view while a page loads, hides
 * it when the page finishes or fails, and reports errors as toasts. Link taps go to the app's link
 * handler. The view's tag serves as a busy flag: it is set here and cleared by
 * WebLinkResultHandler or ClearBusyTagTask, so further taps are swallowed while one link is in
 * progress.
 */
package jp.co.garrebex.app.IRLibrary;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BookWebViewClient extends WebViewClient {
    private final View loadingView;
    private final BookShelfViewActivity targetActivity;
    private final WebView webView;
    final BookShelfViewActivity activity;

    BookWebViewClient(BookShelfViewActivity bshva, View loadingView, BookShelfViewActivity targetActivity, WebView webView) {
        this.activity = bshva;
        this.loadingView = loadingView;
        this.targetActivity = targetActivity;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.activity.app.showToast(description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        this.loadingView.setVisibility(View.INVISIBLE);
        // Cancelling stops the load of the page whose certificate failed rather than going ahead
        // with it.
        handler.cancel();
        this.activity.app.showToast("SSL Certificate is not from a trusted authority.");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // a set tag marks a link that is still being handled
        if (view.getTag() != null || view.getHitTestResult() == null) {
            // Returning true keeps the web view from loading this URL itself.
            return true;
        }
        view.setTag("isBusy");
        // The app's link handler decides the return value; false lets the web view load the URL
        // normally.
        return this.activity.app.handleLinkUrl(this.targetActivity, url, new WebLinkResultHandler(this, this.webView));
    }
}
