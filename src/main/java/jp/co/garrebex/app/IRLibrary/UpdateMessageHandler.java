/*
 * Reacts to DownloadWorker's codes: 100 stores the book's file info, 110 reloads page names, 120
 * reloads link annotations, and 130 is only logged.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class UpdateMessageHandler extends Handler {
    final DocumentViewActivity activity;

    UpdateMessageHandler(DocumentViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 100) {
            DebugLog.log("UPDATE", "サーバータイムスタンプ更新を検知");
            // The store is done in a posted runnable, so it runs later on the activity handler's
            // thread instead of inside this callback.
            this.activity.handler.post(new UpdateNotifyRunnable(this));
        } else if (msg.arg1 == 110) {
            DebugLog.log("UPDATE", "ノンブル更新を検知");
            this.activity.documentView.reloadPageNames();
        } else if (msg.arg1 == 120) {
            DebugLog.log("UPDATE", "リンク更新を検知");
            this.activity.documentView.reloadLinkAnnots();
        } else if (msg.arg1 == 130) {
            DebugLog.log("UPDATE", "目次更新を検知");
        }
    }
}
