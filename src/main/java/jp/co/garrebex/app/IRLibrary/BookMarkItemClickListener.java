/*
 * Item click handler for the bookmark list: it returns result -10000 with the chosen bookmark's
 * book id and page as the extras nextOpen and nextPage, then closes without animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class BookMarkItemClickListener implements AdapterView.OnItemClickListener {
	final BookMarkActivity activity;
	private final ListView listView;

	BookMarkItemClickListener(final BookMarkActivity activity, final ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		final ListView lv = this.listView;
		// The row is looked up through the stored listView rather than the AdapterView argument,
		// and is cast to BookmarkItem.
		final BookmarkItem item = (BookmarkItem)lv.getItemAtPosition(arg2);
		final Intent intent = new Intent();
		intent.putExtra("nextOpen", item.bookId);
		intent.putExtra("nextPage", item.page);
		this.activity.setResult(-10000, intent);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
