/*
 * For the page after the given one, asks pageSource for a zoomed image of the visible rectangle at
 * the current zoom, records that zoom in renderedZoom, passes the image and rectangle to
 * setPageBitmap, and clears nextLoadTask.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.RectF;

class RenderNextPageWithBoundsRunnable implements Runnable {
	final DocumentMainView owner;
	
	RenderNextPageWithBoundsRunnable(final DocumentMainView owner, final int page) {
		this.owner = owner;
		pageIndex = page + 1;
	}

	@Override
	public void run() {
		RectF offsets = owner.zoomView.visiblePageRect(pageIndex);
		owner.renderedZoom = owner.zoomView.zoom;
		owner.setPageBitmap(pageIndex, owner.pageSource.getZoomImage(pageIndex, owner.zoomView.zoom, offsets), offsets, 0);
		owner.nextLoadTask = null;
	}

	int pageIndex;
}
