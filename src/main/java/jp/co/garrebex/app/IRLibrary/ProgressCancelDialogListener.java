/*
 * Cancels the activity's current progress dialog on a button click; cancel() also runs any cancel
 * listener set on that dialog.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class ProgressCancelDialogListener implements DialogInterface.OnClickListener {
    final BookShelfViewActivity activity;

    ProgressCancelDialogListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.progressDialog.cancel();
    }
}
