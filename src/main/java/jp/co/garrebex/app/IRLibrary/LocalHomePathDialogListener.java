/*
 * Chooses the local home folder, saves it to preferences under "localHomePath", marks the activity
 * for a reload and continues startup with 0.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.os.Environment;

class LocalHomePathDialogListener implements DialogInterface.OnClickListener {
    final BookShelfViewActivity activity;

    LocalHomePathDialogListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // External storage is used only when it is both mounted and writable; otherwise the shelf
        // goes in the app's private files folder.
        if (this.activity.app.sdcardMounted && this.activity.app.sdcardWritable) {
            this.activity.app.localHomePath = Environment.getExternalStorageDirectory().getPath() + "/SideBooks";
        } else {
            this.activity.app.localHomePath = this.activity.getFilesDir().getPath() + "/localBookShelf";
        }
        this.activity.app.preferences.saveString("localHomePath", this.activity.app.localHomePath);
        this.activity.needsReload = true;
        this.activity.proceedStartup(0);
    }
}
