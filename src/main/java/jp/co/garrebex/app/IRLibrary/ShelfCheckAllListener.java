/*
 * Toggles select-all: if every item is checked, it unchecks them all; otherwise it checks them
 * all. For example, 3 of 5 checked passes true.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ShelfCheckAllListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    ShelfCheckAllListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.setAllChecked(this.activity.checkedCount != this.activity.items.size());
    }
}
