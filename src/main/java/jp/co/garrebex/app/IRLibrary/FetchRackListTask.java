/*
 * Fetches the current shelf's rack list from the server, then reports to the handler only while
 * the activity's progress dialog is still showing. On success it saves the list, sends arg1 1,
 * downloads the cover images on this same thread, then sends an empty message. On failure it sends
 * arg1 -1. In every case it ends by setting the activity's fetchTask to null.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class FetchRackListTask implements Runnable {
    private final Handler handler;
    final BookShelfViewActivity activity;

    FetchRackListTask(BookShelfViewActivity bshva, Handler handler) {
        this.activity = bshva;
        this.handler = handler;
    }

    @Override
    public void run() {
        // the root shelf is requested with an empty id
        String uuid = this.activity.currentPath;
        if (uuid.equals("root")) {
            uuid = "";
        }
        String jsonResult = null;
        try {
            jsonResult = this.activity.app.fetchStringWithRetry(String.valueOf(this.activity.app.serverURL) + "json/getRackList.php" + "?usr=" + URLEncoder.encode(this.activity.app.userName, "utf-8") + "&psw=" + URLEncoder.encode(this.activity.app.userPass, "utf-8") + "&gst=" + this.activity.app.isGuest + "&id=" + uuid + "&api=" + this.activity.app.apiVersion + "&did=" + this.activity.app.getDeviceId(this.activity.app.serverURL), 2);
        } catch (UnsupportedEncodingException e) {
        }
        // Once the dialog has been dismissed, the fetched result is dropped without a message, but
        // fetchTask is still reset below.
        if (this.activity.progressDialog.isShowing()) {
            if (jsonResult == null) {
                Message message = new Message();
                message.arg1 = -1;
                this.handler.sendMessage(message);
            } else {
                this.activity.app.saveRackList(jsonResult, this.activity.currentPath);
                Message message = new Message();
                message.arg1 = 1;
                this.handler.sendMessage(message);
                this.activity.downloadCoverImages();
                // sendEmptyMessage leaves arg1 at 0, so a handler that checks arg1 sees neither 1
                // nor -1.
                this.handler.sendEmptyMessage(0);
            }
        }
        this.activity.fetchTask = null;
    }
}
