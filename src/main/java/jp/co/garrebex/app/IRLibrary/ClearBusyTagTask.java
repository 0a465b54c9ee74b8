/*
 * Clears the web view's busy tag so BookWebViewClient handles link taps again; it is posted with a
 * delay after a book opens.
 */
package jp.co.garrebex.app.IRLibrary;

import android.webkit.WebView;

class ClearBusyTagTask implements Runnable {
    final WebLinkResultHandler task;
    private final WebView webView;

    ClearBusyTagTask(WebLinkResultHandler task, WebView webView) {
        this.task = task;
        this.webView = webView;
    }

    @Override
    public void run() {
        this.webView.setTag(null);
    }
}
