/*
 * Drives the activity's add-items progress dialog from messages posted to it. Each message first
 * dismisses any dialog that is showing. When arg1 is 1, it builds and shows a new cancelable
 * horizontal dialog whose cancel button and cancel listener both set the activity's cancelled
 * flag. Any other arg1 redraws the shelf and opens the book whose id was waiting, if that book can
 * be found.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class AddItemsProgressHandler extends Handler {
    private final BookShelfViewActivity context;
    final BookShelfViewActivity activity;

    /**
     * The first activity is the one whose fields are read and changed; the second serves only as
     * the new dialog's context.
     */
    AddItemsProgressHandler(BookShelfViewActivity bshva, BookShelfViewActivity bookShelfViewActivity) {
        this.activity = bshva;
        this.context = bookShelfViewActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        if (msg.arg1 == 1) {
            this.activity.progressDialog = new ProgressDialog(this.context);
            this.activity.progressDialog.setMessage(this.activity.getString(R.string.msg_adding_the_items));
            this.activity.progressDialog.setIndeterminate(false);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.activity.progressDialog.setCancelable(true);
            this.activity.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.btn_cancel), new AddItemsCancelButtonListener(this));
            this.activity.progressDialog.setOnCancelListener(new AddItemsCancelListener(this));
            this.activity.progressDialog.setMax(1);
            this.activity.progressDialog.show();
            return;
        }
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.updateShelfDisplay();
        // The pending id is cleared only once the book is found, so an id that no book matches
        // stays pending for a later message.
        if (this.activity.pendingBookId != null) {
            BookItem item = this.activity.app.findBook(this.activity.pendingBookId);
            if (item != null) {
                this.activity.pendingBookId = null;
                this.activity.openBook(item);
            }
        }
    }
}
