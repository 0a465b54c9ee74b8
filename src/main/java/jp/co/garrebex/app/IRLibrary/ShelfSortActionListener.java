/*
 * Forwards any view click to the activity's sortItems, ignoring which view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfSortActionListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfSortActionListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.sortItems();
    }
}
