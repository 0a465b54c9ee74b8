/*
 * Sets up the web view and then loads the URL given at construction. It enables zoom and
 * JavaScript, blocks script-opened windows and multiple windows, and turns on the app cache. With
 * no connected network, including a null NetworkInfo, pages come only from the cache; with a
 * connection, the cache is bypassed and pages load from the network.
 */
package jp.co.garrebex.app.IRLibrary;

import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

class WebSettingsConfigTask implements Runnable {
    private final NetworkInfo networkInfo;
    private final String url;
    private final WebView webView;
    final BookShelfViewActivity activity;

    WebSettingsConfigTask(BookShelfViewActivity bshva, WebView webView, NetworkInfo networkInfo, String url) {
        this.activity = bshva;
        this.webView = webView;
        this.networkInfo = networkInfo;
        this.url = url;
    }

    @Override
    public void run() {
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setAppCacheEnabled(true);
        if (this.networkInfo == null || !this.networkInfo.isConnected()) {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        this.webView.loadUrl(this.url);
    }
}
