/*
 * Closes the search screen with RESULT_CANCELED, then applies the state_nochange and close_exit
 * transition animations.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.app.Activity;

class GlobalSearchCloseListener implements View.OnClickListener {
	final BookGlobalSearchActivity activity;
	
	GlobalSearchCloseListener(BookGlobalSearchActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
