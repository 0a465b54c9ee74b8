/*
 * Loads the given page's spread, stores it through setPageBitmap without offsets, and clears
 * nextLoadTask when finished.
 */
package jp.TorviVex.SideBooks.DocumentView;

class RenderPageRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderPageRunnable(final DocumentMainView owner, int page) {
		this.owner = owner;
		pageIndex = page;		
	}

	@Override
	public void run() {
		owner.setPageBitmap(pageIndex, owner.pageSource.getPageSpread(pageIndex), null, 0);
		owner.nextLoadTask = null;
	}

	int pageIndex;
}
