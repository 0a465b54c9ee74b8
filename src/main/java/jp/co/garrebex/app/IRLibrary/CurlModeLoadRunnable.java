/*
 * Loads the book's saved figures into the document view's annotation strokes, then sends a message
 * with arg1 100, the value RefreshHandler reacts to by enabling the figure button.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class CurlModeLoadRunnable implements Runnable {
    final DocumentViewActivity activity;
    private final Handler handler;

    CurlModeLoadRunnable(DocumentViewActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.documentView.annotStrokes = this.activity.appGlobal.loadFigures(this.activity.bookItem);
        Message message = new Message();
        message.arg1 = 100;
        this.handler.sendMessage(message);
    }
}
