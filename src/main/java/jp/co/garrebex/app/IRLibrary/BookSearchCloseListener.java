/*
 * Click handler that closes the search screen with result 0 and activity_noanime on both sides, so
 * the close plays no animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchCloseListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchCloseListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.setResult(0);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
