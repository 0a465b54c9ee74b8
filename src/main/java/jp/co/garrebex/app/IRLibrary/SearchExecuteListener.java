/*
 * Click handler that starts a search by calling startSearch on the search activity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class SearchExecuteListener implements View.OnClickListener {
	final BookSearchActivity activity;

	SearchExecuteListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.startSearch();
	}
}
