/*
 * Click handler that closes the bookmark screen with result 0 and picks its animation from
 * preferences.animationType: 0 closes without animation, and any other value uses
 * activity_state_nochange with activity_close_exit.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookMarkConditionalCloseListener implements View.OnClickListener {
	final BookMarkActivity activity;

	BookMarkConditionalCloseListener(final BookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.setResult(0);
		this.activity.finish();
		if (this.activity.appGlobal.preferences.animationType == 0)
			this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		else
			this.activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
