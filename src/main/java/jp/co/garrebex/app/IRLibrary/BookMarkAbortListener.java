/*
 * Click handler that closes the bookmark screen with result code -3; passing activity_noanime for
 * both enter and exit suppresses the closing animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookMarkAbortListener implements View.OnClickListener {
	final BookMarkActivity activity;

	BookMarkAbortListener(final BookMarkActivity activity) {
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
