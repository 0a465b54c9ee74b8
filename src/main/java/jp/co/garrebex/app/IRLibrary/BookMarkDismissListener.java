/*
 * Click handler that closes the bookmark screen with result -4, using activity_noanime on both
 * sides so the screen vanishes without animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookMarkDismissListener implements View.OnClickListener {
	final BookMarkActivity activity;

	BookMarkDismissListener(final BookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -4 asks the reader to open the search.
		this.activity.setResult(-4);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
