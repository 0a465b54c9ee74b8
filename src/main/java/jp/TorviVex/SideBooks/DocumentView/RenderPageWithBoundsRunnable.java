package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.RectF;

class RenderPageWithBoundsRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderPageWithBoundsRunnable(final DocumentMainView owner, final int page) {
		this.owner = owner;
		pageIndex = page;
	}

	@Override
	public void run() {
		RectF offsets = owner.zoomView.getPageOffsets(pageIndex);
		// Only the visible region is loaded, placed by this page's offsets; pageBounds records
		// which region that was.
		owner.pageBounds = owner.zoomView.visibleBounds;
		owner.setPageBitmap(pageIndex, owner.pageSource.loadPageRegion(pageIndex, owner.zoomView.visibleBounds, offsets), offsets, 0);
		owner.nextLoadTask = null;
	}

	int pageIndex;
}
