/*
 * Renders missing thumbnails off the UI thread: each pending key whose cache entry is in state 1
 * is drawn by the view's renderer and set to state 2. The view is then redrawn, coverTask is
 * cleared, and a request that arrived meanwhile (coverPending) restarts the load through the
 * handler.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Renders, through the view's renderer, the pages that have no thumbnail file (state 1).
 */
class CoverLoadRunnable
	implements Runnable
{
	final PageStripView view;
	private final Handler handler;
	private final PageStripView viewRef;

	CoverLoadRunnable(PageStripView whichView, Handler h, PageStripView which)
	{
		view = whichView;
		handler = h;
		viewRef = which;
	}

	@Override
	public void run()
	{
		if (view.renderer != null) {
			for (String key : view.pendingKeys) {
				PageCacheEntry entry = (PageCacheEntry) view.pageCache.get(key);
				if ((entry == null) || (entry.state != 1))
					continue;
				float size = view.getHeight();
				// The key is the page number, drawn into a square of the view height; a null
				// bitmap leaves the entry at state 1.
				Bitmap bitmap = view.renderer.renderPage(Integer.parseInt(key), size, size, null, true);
				if (bitmap != null) {
					entry.bitmap = bitmap;
					entry.state = 2;
				}
			}
		}
		viewRef.postInvalidate();
		view.coverTask = null;

		if (view.coverPending)
		{
			handler.post(new CoverReloadRunnable(view));
		}
	}
}
