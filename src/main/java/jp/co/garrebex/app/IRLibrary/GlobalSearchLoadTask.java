/*
 * Looks up the result's book by bookId on a worker thread and stores it, possibly null, in the
 * activity's selectedBook. It then sends the handler an empty message 0.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;

class GlobalSearchLoadTask implements Runnable {
	final GlobalSearchItemClickListener listener;
	
	private final SearchResultItem item;
	private final Handler handler;
	
	GlobalSearchLoadTask(GlobalSearchItemClickListener listener, SearchResultItem item, Handler handler) {
		this.listener = listener;
		
		this.item = item;
		this.handler = handler;
	}
		
	public void run() {
		listener.activity.selectedBook = listener.activity.appGlobal.findBook(item.bookId);
		
		// Post the updates to the UI thread
		handler.sendEmptyMessage(0);
	}

}
