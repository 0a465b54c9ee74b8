/*
 * Each pass scales both velocities by 0.9, scrolls the view by them and reposts itself; once both
 * are at most 1, it clears the view's animation state and restores zoom mode.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.PointF;

class FlingRunnable
	implements Runnable
{
	
	final BookView view;
	float velocityX;
	float velocityY;

	FlingRunnable(BookView bookView, float x, float y)
	{
		view = bookView;
		velocityX = x;
		velocityY = y;
	}

	@Override
	public void run()
	{
		if(Math.abs(velocityX) > 1 || Math.abs(velocityY) > 1)
		{
			velocityX *= 0.9f;
			velocityY *= 0.9f;
			
			PointF diff = view.scrollByPoint(velocityX, velocityY, true);
			
			// A scroll that moved nothing zeroes the velocity, so the next pass ends the fling.
			if (diff.x == 0 && diff.y == 0)
			{
				velocityX = 0;
				velocityY = 0;
			}
			
			view.book.handler.post(this);
		}
		else
		{
			view.scrollTask = null;
			view.animating = false;
			view.book.setZoomMode(true);
		}
	}
}
