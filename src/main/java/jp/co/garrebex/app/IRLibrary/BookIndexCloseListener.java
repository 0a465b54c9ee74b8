/*
 * Closes the index screen with result code -5 and no transition animation, which separates this
 * button from the others.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexCloseListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexCloseListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(-5);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
