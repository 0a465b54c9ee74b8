/*
 * Click handler that closes the bookmark screen with result 0 and activity_noanime on both sides
 * of the transition, so no animation plays.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookMarkCloseListener implements View.OnClickListener {
	final BookMarkActivity activity;

	BookMarkCloseListener(final BookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.setResult(0);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
