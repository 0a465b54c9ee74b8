/*
 * Click handler that asks the shelf activity to show its book shelf, always passing 0 for both
 * arguments.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookShelfViewClickListener implements View.OnClickListener {
	final BookShelfViewActivity activity;

	BookShelfViewClickListener(final BookShelfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.showBookShelf(0, 0);
	}
}
