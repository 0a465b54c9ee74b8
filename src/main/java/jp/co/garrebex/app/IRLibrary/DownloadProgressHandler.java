/*
 * Turns messages about downloading cover images into dialog and shelf updates on the activity.
 * Each message first dismisses any progress dialog that is showing. When arg1 is -1, it shows a
 * download-failed toast. When arg1 is 1, it builds and shows a cancelable horizontal dialog whose
 * cancel paths set the activity's cancelled flag. Any other value, such as the 0 of an empty
 * message, redraws the shelf.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class DownloadProgressHandler extends Handler {
    private final BookShelfViewActivity context;
    final BookShelfViewActivity activity;

    /**
     * The first activity has its fields read and changed; the second serves only as the new
     * dialog's context.
     */
    DownloadProgressHandler(BookShelfViewActivity bshva, BookShelfViewActivity bookShelfViewActivity) {
        this.activity = bshva;
        this.context = bookShelfViewActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        if (msg.arg1 == -1) {
            this.activity.app.showToast(this.activity.getString(R.string.msg_Download_faled));
        } else if (msg.arg1 == 1) {
            this.activity.progressDialog = new ProgressDialog(this.context);
            this.activity.progressDialog.setMessage(this.activity.getString(R.string.msg_Downloding_cover_images));
            this.activity.progressDialog.setIndeterminate(false);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.activity.progressDialog.setCancelable(true);
            this.activity.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.btn_cancel), new DownloadCancelButtonListener(this));
            this.activity.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
            this.activity.progressDialog.setMax(1);
            this.activity.progressDialog.show();
        } else {
            if (this.activity.progressDialog.isShowing()) {
                this.activity.progressDialog.dismiss();
            }
            this.activity.updateShelfDisplay();
        }
    }
}
