/*
 * Loads the local shelf for the current path and sends arg1 1 to the handler. It then adds the
 * local items, sends an empty message and sets the activity's fetchTask field to null.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class LocalRackLoadTask implements Runnable {
    private final Handler handler;
    final BookShelfViewActivity activity;

    LocalRackLoadTask(BookShelfViewActivity bshva, Handler handler) {
        this.activity = bshva;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.app.loadLocalShelf(this.activity.currentPath);
        Message message = new Message();
        message.arg1 = 1;
        this.handler.sendMessage(message);
        this.activity.addLocalItems();
        this.handler.sendEmptyMessage(0);
        this.activity.fetchTask = null;
    }
}
