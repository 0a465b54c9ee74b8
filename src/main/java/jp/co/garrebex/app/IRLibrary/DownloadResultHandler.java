/*
 * Ends the loading phase of the document screen: while the progress dialog is showing, it
 * dismisses the dialog and acts on arg1.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class DownloadResultHandler extends Handler {
    final DocumentViewActivity activity;

    DownloadResultHandler(DocumentViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;

            // PageLoadRunnable sends 1 or 2 from openDocument and -1 when a downloaded book is not
            // cached; 0 only dismisses the dialog.
            if (msg.arg1 == -1) {
                this.activity.finishWithResult();
                this.activity.appGlobal.showToast(this.activity.getString(R.string.msg_Download_faled));
            } else if (msg.arg1 == 1) {
                this.activity.finishWithResult();
            } else if (msg.arg1 == 2) {
                this.activity.showPasswordDialog();
            }
        }
    }
}
