/*
 * Takes the text typed into the dialog as the document password and then shows the loading dialog,
 * so the password is set before that dialog appears.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.widget.EditText;

class TextConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    final DocumentViewActivity activity;
    private final EditText text;

    TextConfirmClickListener(DocumentViewActivity activity, EditText editText) {
        this.activity = activity;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.setPassword(this.text.getText().toString());
        this.activity.showLoadingDialog();
    }
}
