/*
 * Click handler that closes the bookmark screen with result 0, keeping the screen below still
 * (activity_state_nochange) while this one leaves with activity_close_exit.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookMarkCloseTransitionListener implements View.OnClickListener {
	final BookMarkActivity activity;

	BookMarkCloseTransitionListener(final BookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.setResult(0);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
