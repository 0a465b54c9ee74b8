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
		RectF offsets = owner.zoomView.visiblePageRect(pageIndex);
		// Only the visible region is loaded, placed by this page's offsets; renderedZoom records
		// the zoom it was rendered at.
		owner.renderedZoom = owner.zoomView.zoom;
		owner.setPageBitmap(pageIndex, owner.pageSource.getZoomImage(pageIndex, owner.zoomView.zoom, offsets), offsets, 0);
		owner.nextLoadTask = null;
	}

	int pageIndex;
}
