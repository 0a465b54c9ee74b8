package jp.TorviVex.SideBooks.bookshelf;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * Callbacks from the bookshelf for zoom changes and for items being selected, moved or removed.
 */
public interface ShelfListener {
	void onScaleChanged(final float scale);
	void onItemSelected(final BookItem item);
	void onItemMoved(final BookItem item);
	void onItemRemoved(final BookItem item);
}
