/*
 * Dialog click handler that deletes one bookmark by id and then reloads the list.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class BookMarkDeleteListener implements DialogInterface.OnClickListener {
	final BookMarkActivity activity;
	private final long bookmarkId;

	BookMarkDeleteListener(final BookMarkActivity activity, final long bookmarkId) {
		this.activity = activity;
		this.bookmarkId = bookmarkId;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		// Dialog buttons report negative codes, so only the first list item (index 0) deletes; any
		// other choice leaves the bookmark in place.
		if (arg1 == 0) {
			this.activity.bookmarkDatabase.deleteBookMark(this.bookmarkId);
			this.activity.reloadBookmarks();
		}
	}
}
