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
        if (this.activity.app.sdcardMounted && this.activity.app.sdcardWritable) {
            this.activity.app.localHomePath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/SideBooks").toString();
        } else {
            this.activity.app.localHomePath = new StringBuilder(String.valueOf(this.activity.getFilesDir().getPath())).append("/localBookShelf").toString();
        }
        this.activity.app.preferences.saveString("localHomePath", this.activity.app.localHomePath);
        this.activity.needsReload = true;
        this.activity.proceedStartup(0);
    }
}
