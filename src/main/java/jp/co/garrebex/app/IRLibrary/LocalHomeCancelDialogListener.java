/*
 * On a button click, marks the activity as needing a reload and continues startup with -1, leaving
 * the local home path unchanged.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class LocalHomeCancelDialogListener implements DialogInterface.OnClickListener {
    final BookShelfViewActivity activity;

    LocalHomeCancelDialogListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.needsReload = true;
        this.activity.proceedStartup(-1);
    }
}
