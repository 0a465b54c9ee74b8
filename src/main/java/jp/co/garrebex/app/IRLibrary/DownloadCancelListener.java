/*
 * Sets the activity's cancelled flag whenever the download progress dialog is cancelled, whether
 * by the back key, its cancel button or a cancel() call.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final DownloadProgressHandler handler;

    DownloadCancelListener(DownloadProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        this.handler.activity.cancelled = true;
    }
}
