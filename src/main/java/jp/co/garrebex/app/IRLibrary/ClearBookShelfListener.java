/*
 * Empties the app's list of selected items, then switches the activity to mode 3 with no folder.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ClearBookShelfListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ClearBookShelfListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.app.selectedItems.clear();
        this.activity.setMode(3, null);
    }
}
