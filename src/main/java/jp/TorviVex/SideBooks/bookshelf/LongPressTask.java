/*
 * Runs when BookListView's 600 ms delay elapses. It nulls pendingLongPress so the next ACTION_UP
 * is not treated as a tap, reports the long press, and un-highlights the row.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.view.View;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class LongPressTask implements Runnable {
	private final View view; 
	private final BookItem item;
	final BookListView listView;
	
	LongPressTask(BookListView listView, BookItem item, View view) {
		this.listView = listView;
		this.item = item;
		this.view = view;
	}
	
	public void run() {
		this.listView.pendingLongPress = null; 
		this.listView.callback.onItemLongPressed(this.item);
		view.setSelected(false);
	}
}
