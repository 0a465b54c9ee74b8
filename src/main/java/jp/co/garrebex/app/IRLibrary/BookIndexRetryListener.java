/*
 * Closes the index screen with result code -4 and no transition animation, which separates this
 * button from the others.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexRetryListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexRetryListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(-4);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
