/*
 * Switches the activity to mode 2 for its current folder when any view is clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfSyncClickListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfSyncClickListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.setMode(2, this.activity.currentFolder);
    }
}
