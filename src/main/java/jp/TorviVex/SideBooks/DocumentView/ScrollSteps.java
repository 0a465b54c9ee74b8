/*
 * Applies a fixed per-step scroll count times within a single run, drawing each position. It then
 * restores zoom mode and clears the scroll task and the animating flag.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ScrollSteps implements Runnable {
	private final float stepX, stepY;
	private int count;
	final BookView view;
	ScrollSteps(BookView view, int count, float stepX, float stepY) {
		this.view = view;
		this.stepX = stepX;
		this.stepY = stepY;
		this.count = count;
	}
	@Override
	public void run() {
		for (int i = count; i > 0; i--) {
			view.scrollByPoint(stepX, stepY, false);				
		}
		view.book.setZoomMode(true);
		view.scrollTask = null;
		view.animating = false;
	}
}
