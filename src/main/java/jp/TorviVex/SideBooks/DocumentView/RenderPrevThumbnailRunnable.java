/*
 * Renders the page before the given one with owner.renderPage, stores it through setPageBitmap
 * with last argument 1, and clears preloadTask.
 */
package jp.TorviVex.SideBooks.DocumentView;

class RenderPrevThumbnailRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderPrevThumbnailRunnable(final DocumentMainView owner, final int page) {
		this.owner = owner;
		pageIndex = page - 1;
	}

	@Override
	public void run() {
		owner.setPageBitmap(pageIndex, owner.renderPage(pageIndex), null, 1);
		owner.preloadTask = null;
	}

	int pageIndex;
}
