/*
 * Forwards any view click to the activity's primaryAction, ignoring which view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfPrimaryActionListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfPrimaryActionListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.primaryAction();
    }
}
