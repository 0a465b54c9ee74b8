/*
 * Opens a tapped search result: a new thread looks up its book, then a handler opens it, and both
 * reach the activity through this listener.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class GlobalSearchItemClickListener implements AdapterView.OnItemClickListener {
	final BookGlobalSearchActivity activity;
	
	GlobalSearchItemClickListener(BookGlobalSearchActivity act) {
		activity = act;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView)parent;
		SearchResultItem item = (SearchResultItem)listView.getItemAtPosition(position);
		
		// The handler is created on the click's thread, so its messages are handled there.
		GlobalSearchOpenHandler handler = new GlobalSearchOpenHandler(this, item);
		
		Thread thread = new Thread(new GlobalSearchLoadTask(this, item, handler));
		thread.start();
	}
	
}
