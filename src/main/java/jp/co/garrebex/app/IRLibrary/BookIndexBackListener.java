/*
 * Closes the index screen with result 0, with no animation when the animationType preference is 0
 * and the close-exit animation otherwise.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexBackListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexBackListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
		if (activity.appGlobal.preferences.animationType == 0) {
			activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		} else {
			activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
		}
	}
}
