/*
 * Closes the index screen with result code 0 and no transition animation, the same code the back
 * button returns.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexCancelListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexCancelListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(0);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
