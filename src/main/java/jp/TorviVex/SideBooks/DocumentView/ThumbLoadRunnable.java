/*
 * On a worker thread, loads the strip's pending thumbnails, posts ThumbLoadedRunnable to the
 * handler, clears loadTask so a new load may start, and posts a reload if one was requested
 * meanwhile.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.os.Handler;

class ThumbLoadRunnable
	implements Runnable
{
	final PageStripView view;
	private final Handler handler;
	private final PageStripView viewRef;
	
	ThumbLoadRunnable(PageStripView whichView, Handler h, PageStripView which)
	{
		view = whichView;
		handler = h;
		viewRef = which;
		
	}

	@Override
	public void run()
	{
		view.loadThumbnails();
		handler.post(new ThumbLoadedRunnable(this, viewRef));
		view.loadTask = null;
		
		if(view.loadPending)
		{
			handler.post(new ThumbReloadRunnable(this));
		}
	}
}
