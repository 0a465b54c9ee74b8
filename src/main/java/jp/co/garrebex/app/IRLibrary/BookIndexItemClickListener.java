/*
 * Returns the page index of the tapped index entry as the activity result and closes the screen
 * without animation. It then logs a JumpFromIndex event that names the book given at construction.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class BookIndexItemClickListener implements AdapterView.OnItemClickListener {
	final BookIndexActivity activity;
	
	private final BookItem book;
	
	BookIndexItemClickListener(BookIndexActivity activity, BookItem book) {
		this.activity = activity;
		
		this.book = book;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 選択したページの番号を返す
		ListView listView = (ListView)parent;
		IndexItem item = (IndexItem)listView.getItemAtPosition(position);
		
		// The result code is the page index itself; for example, an entry for page 12 finishes
		// with result 12.
		activity.setResult(item.pageIndex);
		activity.finish();
		
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		activity.appGlobal.analytics.sendEvent(activity.appGlobal.userName, "JumpFromIndex", "JumpFromIndex(" + book.seqId + "." + book.viewName + ";page=" + item.pageIndex + ")", 1L);
	}
}
