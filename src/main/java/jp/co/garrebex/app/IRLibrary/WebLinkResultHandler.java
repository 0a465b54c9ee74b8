/*
 * Receives the result of handling a tapped web link and clears the web view's busy tag so later
 * taps work. When what is 1 and there is a book, it opens the book and clears the tag only after a
 * 2000 ms delay. When what is 1 with no book, it shows a not-found toast and clears the tag at
 * once; any other what also clears it at once.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class WebLinkResultHandler extends Handler {
    final BookWebViewClient webClient;
    private final WebView webView;

    WebLinkResultHandler(BookWebViewClient webClient, WebView webView) {
        this.webClient = webClient;
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            BookItem book = (BookItem) msg.obj;
            if (book != null) {
                this.webClient.activity.openBook(book);
                this.webClient.activity.handler.postDelayed(new ClearBusyTagTask(this, this.webView), 2000);
                return;
            }
            this.webClient.activity.app.showToast(this.webClient.activity.getString(R.string.msg_ThisContentDoesNotExist));
            this.webView.setTag(null);
            return;
        }
        this.webView.setTag(null);
    }
}
