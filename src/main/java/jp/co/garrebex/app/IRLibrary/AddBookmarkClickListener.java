/*
 * Click handler that saves a bookmark for the current server section, scenario, book and page with
 * the given label and memo. Only when saveBookMark returns true does it reload the bookmark list
 * and send an AddBookmark analytics event.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class AddBookmarkClickListener implements View.OnClickListener {
	final BookMarkActivity activity;
	private final String bookId;
	private final int pageNumber;
	private final String bookmarkLabel;
	private final String bookmarkMemo;

	AddBookmarkClickListener(
			final BookMarkActivity activity,
			final String bookId,
			final int pageNumber,
			final String bookmarkLabel,
			final String bookmarkMemo) {

		this.activity = activity;
		this.bookId = bookId;
		this.pageNumber = pageNumber;
		this.bookmarkLabel = bookmarkLabel;
		this.bookmarkMemo = bookmarkMemo;
	}

	@Override
	public void onClick(final View arg0) {
		
		if (this.activity.bookmarkDatabase.saveBookMark(
				this.activity.appGlobal.serverSection,
				this.activity.appGlobal.scenarioId,
				this.bookId,
				this.pageNumber,
				this.bookmarkLabel,
				this.bookmarkMemo
				)) {
			this.activity.reloadBookmarks();

			// The label is built from the activity's bookItem, so the page it reports is
			// lastReadPage, not this listener's pageNumber.
			this.activity.appGlobal.analytics.sendEvent(this.activity.appGlobal.userName, "AddBookmark",
					"AddBookmark(" + this.activity.bookItem.seqId + "." + this.activity.bookItem.viewName + ";page=" + this.activity.bookItem.lastReadPage + ")", 1L);
		}
	}
}
