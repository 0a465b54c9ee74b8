/*
 * Saves the open book's file info, then logs a ViewPage analytics event with the book, its last
 * read page and the screen orientation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.res.Configuration;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class PageViewTracker implements Runnable
{
	private final BookItem item;
	final DocumentViewActivity activity;

	PageViewTracker(DocumentViewActivity outer, BookItem item){
		activity=outer;
		this.item = item;
	}

	@Override
	public void run()
	{
		activity.bookStore.upsertFileInfo(item);

		String orientation;
		// Anything not landscape, including an undefined orientation, is reported as "portrate".
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			orientation = "landscape";
		}else{
			orientation = "portrate";
		}
		// An example label is ViewPage(12.Guide;page=5;orientation=landscape).
		activity.appGlobal.analytics.sendEvent(
			activity.appGlobal.userName,
			"ViewPage",
			"ViewPage("+item.seqId+"."+item.viewName+";page="+item.lastReadPage+";orientation="+orientation+")",
			1L);
	}
}
