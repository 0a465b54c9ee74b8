/*
 * Scrolls the view by (dx, dy) steps times in one pass, passing false as scrollByPoint's third
 * argument unlike a fling, then restores zoom mode and clears the animation state.
 */
package jp.TorviVex.SideBooks.DocumentView;

class FlipRunnable
	implements Runnable
{
	final BookView view;
	private final float dx;
	private final float dy;
	private int steps;

	FlipRunnable(BookView bookView, int animationRatio, float x, float y)
	{
		view = bookView;
		dx = x;
		dy = y;
		steps = animationRatio;
		
	}

	@Override
	public void run()
	{
		for (int i = steps; i > 0; i--)
		{
			view.scrollByPoint(dx, dy, false);
		}

		view.book.setZoomMode(true);
		view.scrollTask = null;
		view.animating = false;
	}
}
