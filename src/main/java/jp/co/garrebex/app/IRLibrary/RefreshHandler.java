/*
 * Enables the figure button when a message with arg1 100 arrives, as CurlModeLoadRunnable sends
 * after figures load, unless the document view is gone.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final DocumentViewActivity activity;

    RefreshHandler(DocumentViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 100 && this.activity.documentView != null) {
            this.activity.documentView.enableFigureButton();
        }
    }
}
