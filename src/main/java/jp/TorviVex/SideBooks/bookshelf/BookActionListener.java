/*
 * Receives book-item gestures from BookListView: toggle in selection mode, tap, and long press.
 */
package jp.TorviVex.SideBooks.bookshelf;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public interface BookActionListener {
	public void onItemToggled(BookItem item);
	public void onItemTapped(BookItem item);
	public void onItemLongPressed(BookItem item);
}
