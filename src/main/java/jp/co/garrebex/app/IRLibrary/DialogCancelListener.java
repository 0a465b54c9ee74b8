/*
 * Closes the document screen through finishWithResult whenever the dialog button it is attached to
 * is pressed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final DocumentViewActivity activity;

    DialogCancelListener(DocumentViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishWithResult();
    }
}
