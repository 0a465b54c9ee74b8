/*
 * Loads the spread for the page before the given one, stores it through setPageBitmap with no
 * offsets and last argument 0, then clears nextLoadTask.
 */
package jp.TorviVex.SideBooks.DocumentView;

class RenderPrevPageRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderPrevPageRunnable(final DocumentMainView owner, final int page) {
		this.owner = owner;
		pageIndex = page - 1;
	}

	@Override
	public void run() {
		owner.setPageBitmap(pageIndex, owner.pageSource.getPageSpread(pageIndex), null, 0);
		owner.nextLoadTask = null;
	}

	int pageIndex;
}
