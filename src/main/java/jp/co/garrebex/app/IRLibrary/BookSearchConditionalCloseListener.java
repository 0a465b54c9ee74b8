/*
 * Click handler that closes the search screen with result 0. When app.preferences.animationType is
 * 0 it closes without animation; otherwise the screen below stays still while this one exits with
 * activity_close_exit.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchConditionalCloseListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchConditionalCloseListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.setResult(0);
		this.activity.finish();
		if (this.activity.app.preferences.animationType == 0)
			this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		else
			this.activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
