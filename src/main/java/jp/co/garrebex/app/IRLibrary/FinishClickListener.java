/*
 * Click handler that closes the AppInfoActivity, replacing the default transition with the
 * no-change and close-exit animations.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final AppInfoActivity ma;

	FinishClickListener(final AppInfoActivity ma) {
		this.ma = ma;
	}

	@Override
	public void onClick(final View v) {
		ma.finish();
		ma.overridePendingTransition(R.anim.activity_state_nochange,
				R.anim.activity_close_exit);
	}
}
