/*
 * Animates zoom and scroll from the current state to a target zoom, bringing the focus point (x,
 * y) toward the view center. The clamped end position and the per-step deltas are computed once.
 * Each run applies one step and reposts itself, and the last run snaps exactly to the end state.
 */
package jp.TorviVex.SideBooks.DocumentView;

class  PageTurnAnimation implements Runnable {
	final BookView view;
	private final int finalSteps;
	float startX, startY, endX, endY, zoomStep, stepX, stepY, zoomDelta;
	int steps;
	private final float smoothZoom;
	PageTurnAnimation(BookView view, int steps, float smoothZoom, float x, float y) {
		this.view = view;
		this.finalSteps    = steps;
		this.smoothZoom = smoothZoom;
		this.steps = steps;
		float contX = view.book.viewWidth/2;
		float contY = view.book.viewHeight/2; 
		zoomStep = smoothZoom / view.zoom;
		startX = view.viewport.left;
		startY = view.viewport.top;
		// For example, left -100, x=400, zoom 1→2 and center 400 give -600. The strip point under
		// x at the start, 500 at zoom 1 or 1000 at zoom 2, then sits at screen 400.
		endX   = view.clampXAtZoom((startX - x)*zoomStep + contX, smoothZoom);
		endY   = view.clampYAtZoom((startY - y)*zoomStep + contY, smoothZoom);
		stepX  = (endX - startX) / this.steps;
		stepY  = (endY - startY) / this.steps;
		zoomDelta = (smoothZoom - view.zoom) / this.steps;
	}

	
	@Override
	public void run() {
		steps--;
		if (steps > 0) {
			view.zoom += zoomDelta;
			view.updateScrollLimits();	
			view.scrollByPoint(stepX, stepY, false);
			view.book.handler.postDelayed(this, 0);
		} else {
			view.zoom = smoothZoom;			
			view.updateScrollLimits();
			view.scrollToClamped(endX, endY, true);
			view.turnTask = null;
			view.animating = false;
			// Zoom mode is re-enabled only for animations of more than one step.
			if (finalSteps > 1) {view.book.setZoomMode(true);}
		}
	}
}
