/*
 * Forwards any view click to the activity's tertiaryAction, ignoring which view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfTertiaryActionListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfTertiaryActionListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.tertiaryAction();
    }
}
