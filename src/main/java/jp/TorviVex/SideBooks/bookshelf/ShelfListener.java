/*
 * Callbacks a shelf sends: a new scale, and a tap, toggle or long press on one book item.
 */
package jp.TorviVex.SideBooks.bookshelf;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public interface ShelfListener {
	void onScaleChanged(final float scale);
	void onShelfItemTapped(final BookItem item);
	void onShelfItemToggled(final BookItem item);
	void onShelfItemLongPressed(final BookItem item);
}
