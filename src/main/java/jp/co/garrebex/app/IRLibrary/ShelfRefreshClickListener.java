/*
 * Forwards any view click to the activity's refreshShelf, ignoring which view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfRefreshClickListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfRefreshClickListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.refreshShelf();
    }
}
