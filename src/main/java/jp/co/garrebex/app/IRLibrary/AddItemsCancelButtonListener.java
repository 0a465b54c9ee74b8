/*
 * Handles the add-items dialog's cancel button by cancelling the progress dialog and setting the
 * activity's shared cancelled flag. cancel() also runs the dialog's cancel listener, which sets
 * the same flag.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class AddItemsCancelButtonListener implements DialogInterface.OnClickListener {
    final AddItemsProgressHandler handler;

    AddItemsCancelButtonListener(AddItemsProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg) {
        this.handler.activity.progressDialog.cancel();
        this.handler.activity.cancelled = true;
    }
}
