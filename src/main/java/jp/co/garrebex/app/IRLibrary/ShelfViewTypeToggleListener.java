/*
 * Flips the shelf between view types 0 and 1 and swaps the button's top icon to match. Type 0
 * becomes 1 with shelftype_button2, and any other type becomes 0 with shelftype_button1.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfViewTypeToggleListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfViewTypeToggleListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.viewType == 0) {
            this.activity.setViewType(1);
            this.activity.viewTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shelftype_button2, 0, 0);
            return;
        }
        this.activity.setViewType(0);
        this.activity.viewTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shelftype_button1, 0, 0);
    }
}
