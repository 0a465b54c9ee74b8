/*
 * Long-click handler for the bookmark list that opens the activity's item menu for the pressed
 * bookmark's id and page label.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class BookMarkItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final BookMarkActivity activity;
	private final ListView listView;

	BookMarkItemLongClickListener(final BookMarkActivity activity, final ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		final ListView lv = this.listView;
		final BookmarkItem item = (BookmarkItem)lv.getItemAtPosition(arg2);
		this.activity.showItemMenu(item.id, item.pageLabel);
		// Returning true marks the long click as consumed, so no ordinary item click follows it.
		return true;
	}
}
