/*
 * Item click handler for search results. It closes the search screen without animation, using the
 * tapped result's page number itself as the result code, then logs a JumpFromSearch event.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final BookSearchActivity activity;

	SearchResultClickListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		final ListView lv = (ListView)adapterView;
		final SearchResult item = (SearchResult)lv.getItemAtPosition(position);
		// Pages start at 1, so these codes differ from the 0 and negative codes the other search
		// listeners return.
		this.activity.setResult(item.page);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		
		this.activity.app.analytics.sendEvent(this.activity.app.userName, "JumpFromSearch",
				"JumpFromSearch(" + this.activity.bookItem.seqId + "." + this.activity.bookItem.viewName + ";page=" + this.activity.bookItem.lastReadPage + ";word=" + this.activity.query + ";res=" + this.activity.resultCount + ")", 1L);
	}
}
