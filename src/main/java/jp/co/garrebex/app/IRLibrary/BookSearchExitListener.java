/*
 * Click handler that closes the search screen with result code -2, using activity_noanime for both
 * transition sides so no animation plays.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchExitListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchExitListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -2 asks the reader to open the contents.
		this.activity.setResult(-2);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
