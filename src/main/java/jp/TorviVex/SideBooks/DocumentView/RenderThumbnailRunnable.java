/*
 * Renders the given page with owner.renderPage, stores it through setPageBitmap with last argument
 * 1, then clears preloadTask.
 */
package jp.TorviVex.SideBooks.DocumentView;

class RenderThumbnailRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderThumbnailRunnable(final DocumentMainView owner, int page) {
		this.owner = owner;
		pageIndex = page;
	}

	@Override
	public void run() {
		owner.setPageBitmap(pageIndex, owner.renderPage(pageIndex), null, 1);
		owner.preloadTask = null;
	}

	int pageIndex;
}
