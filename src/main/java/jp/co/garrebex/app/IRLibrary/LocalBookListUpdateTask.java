/*
 * Checks whether the local item list for the current path has changed and, if it has, sends arg1 1
 * to the handler; it then sets the activity's loadTask to null. The second argument is -1 in mode
 * 2 and the current item count otherwise, for example 12 when twelve items are shown.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class LocalBookListUpdateTask implements Runnable {
    private final Handler handler;
    final BookShelfViewActivity activity;

    LocalBookListUpdateTask(BookShelfViewActivity bshva, Handler handler) {
        this.activity = bshva;
        this.handler = handler;
    }

    @Override
    public void run() {
        DebugLog.log("updateCheckBookItemListFromLocal " + this.activity.app.localHomePath);
        if (this.activity.app.updateItemListFromLocal(this.activity.currentPath, this.activity.mode == 2 ? -1 : this.activity.items.size())) {
            Message message = new Message();
            message.arg1 = 1;
            this.handler.sendMessage(message);
        }
        this.activity.loadTask = null;
    }
}
