/*
 * Opens the book that the lookup stored in selectedBook. It jumps to the result's page, sets the
 * download flag from the open mode and picks a viewer by file extension. It starts that viewer
 * with request code 1000 and logs a search-jump event.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class GlobalSearchOpenHandler extends Handler {
	final GlobalSearchItemClickListener listener;
	
	private final SearchResultItem item;
	
	GlobalSearchOpenHandler(GlobalSearchItemClickListener listener, SearchResultItem item) {
		this.listener = listener;
		
		this.item = item;
	}
		
	@Override
	public void handleMessage(Message msg) {
		// If the lookup found no book, selectedBook is null and nothing opens.
		if (listener.activity.selectedBook != null) {
			listener.activity.selectedBook.lastReadPage = item.page;		// 選択したページへジャンプ
			
			// Open mode 1 marks the book downloaded and mode 3 marks it not. Mode 2 follows the
			// skipDownload preference, where 1 means downloaded. Other modes leave the flag
			// unchanged.
			switch (listener.activity.appGlobal.getOpenMode(listener.activity.selectedBook)) {
			case 1:
				listener.activity.selectedBook.isDownloaded = true;
				break;
				
			case 2:
				if (listener.activity.appGlobal.preferences.skipDownload == 1) {
					listener.activity.selectedBook.isDownloaded = true;
				} else {
					listener.activity.selectedBook.isDownloaded = false;
				}
				break;
				
			case 3:
				listener.activity.selectedBook.isDownloaded = false;
				break;
			}
			
			
            Intent intent = null;
            // Extensions accepted by normalizeExtension open the document viewer, mp4 opens the
            // video viewer, and any other extension starts nothing.
            if (listener.activity.appGlobal.normalizeExtension(listener.activity.selectedBook.extension) != null) {
                intent = new Intent(listener.activity.getApplicationContext(), DocumentViewActivity.class);
            }
            else if (listener.activity.selectedBook.extension.equals("mp4")) {
                intent = new Intent(listener.activity.getApplicationContext(), VideoViewActivity.class);
            }
            
            if (intent != null) {
                intent.putExtra("bookItemBean", listener.activity.selectedBook);
                listener.activity.startActivityForResult(intent, 1000);
                listener.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                listener.activity.appGlobal.analytics.sendEvent(listener.activity.appGlobal.userName, "BsJumpFromSearch", "BsJumpFromSearch(" + listener.activity.selectedBook.seqId + "." + listener.activity.selectedBook.viewName + ";page=" + listener.activity.selectedBook.lastReadPage + ";word=" + listener.activity.searchWord + ";res=" + listener.activity.resultCount + ")", 1L);
            }
        }
	}
}
