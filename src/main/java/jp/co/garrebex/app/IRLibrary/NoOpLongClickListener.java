/*
 * Consumes every long click by returning true, so the view takes no further long-click action.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener {
    final BookShelfViewActivity activity;

    NoOpLongClickListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
