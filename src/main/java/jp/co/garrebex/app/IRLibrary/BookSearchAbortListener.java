/*
 * Click handler that closes the search screen with result code -3, passing activity_noanime for
 * both enter and exit so nothing animates.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchAbortListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchAbortListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -3 asks the reader to open the page grid.
		this.activity.setResult(-3);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
