/*
 * Redraws the shelf when a message has arg1 equal to 1; any other arg1 value, including that of
 * empty messages, does nothing.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class ShelfReloadHandler extends Handler {
    final BookShelfViewActivity activity;

    ShelfReloadHandler(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 1) {
            this.activity.updateShelfDisplay();
        }
    }
}
