/*
 * Accepts any dialog button click and does nothing, so a button given this listener runs no action
 * of its own.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final BookShelfViewActivity activity;

    EmptyDialogClickListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
