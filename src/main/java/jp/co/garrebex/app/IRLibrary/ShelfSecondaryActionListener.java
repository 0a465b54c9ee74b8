/*
 * Forwards any view click to the activity's secondaryAction, ignoring which view was clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfSecondaryActionListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfSecondaryActionListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.secondaryAction();
    }
}
