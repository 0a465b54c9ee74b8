/*
 * Steps zoom and scroll linearly toward zoom 1 at a page's rest position, reposting itself until
 * the final snap. It then clamps, restores zoom mode and schedules a redraw.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ZoomAnimation implements Runnable {
	final BookView view;
	float zoomStep, startX, startY, endX, endY, stepX, stepY;
	int stepsLeft;
	/**
	 * Returns to zoom 1 at the page's rest position over a fixed 8 steps: 7 incremental steps,
	 * then an exact snap.
	 */
	ZoomAnimation(BookView view, int pageNumber) {
		this.view = view;
		this.stepsLeft = 8;
		startX = view.viewport.left;
		startY = view.viewport.top;
		endX = view.pageOffset(pageNumber, 1);
		endY = view.verticalMarginFor(pageNumber, 1);
		stepX = (endX - startX) / stepsLeft;
		stepY = (endY - startY) / stepsLeft;
		zoomStep = (1 - view.zoom) / stepsLeft;
	}
	@Override
	public void run() {
			stepsLeft--;
			if (stepsLeft > 0) {
				view.zoom += zoomStep;
				view.updateScrollLimits();
				view.scrollByPoint(stepX, stepY, false);
				view.book.handler.post(this);
			} else {
				view.zoom = 1;
				view.updateScrollLimits();
				view.scrollToClamped(endX, endY, true);
				view.turnTask = null;
				view.animating = false;
				view.book.setZoomMode(true);
				// The redraw is posted 200 ms later. It is held in neither task field, so
				// cancelAnimations does not remove it.
				view.book.handler.postDelayed(new RedrawTask(this), 200);
			}
	}
}
