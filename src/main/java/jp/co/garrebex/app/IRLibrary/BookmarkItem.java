package jp.co.garrebex.app.IRLibrary;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * Row data for the bookmark list. bookItem is null when the bookmarked book is not on the shelf.
 */
class BookmarkItem {
	public int id = 0;
	public String bookId = "";
	public String subject = "";
	public int page = 0;
	public BookItem bookItem = null;
	public String pageLabel = "";
}
