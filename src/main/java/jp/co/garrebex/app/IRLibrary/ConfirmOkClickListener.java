/*
 * Forwards a dialog button click to the activity's onConfirm, ignoring both the dialog and which
 * button was pressed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class ConfirmOkClickListener implements DialogInterface.OnClickListener {
    final BookShelfViewActivity activity;

    ConfirmOkClickListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onConfirm();
    }
}
