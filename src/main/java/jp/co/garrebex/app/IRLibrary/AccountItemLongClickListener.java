/*
 * Opens the item menu of an account list entry on long press, passing the entry's record id and
 * view name to AccountActivity.showItemMenu.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.TorviVex.SideBooks.bookshelf.BookRecord;

class AccountItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AccountActivity activity;

    AccountItemLongClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        BookRecord record = (BookRecord) ((ListView) adapter).getItemAtPosition(position);
        // A record id of 0 gets no menu, yet the long press is still reported as consumed.
        if (record.recordId != 0) {
            this.activity.showItemMenu(record.recordId, record.viewName);
        }
        return true;
    }
}
