/*
 * Closes the index screen with result code -1 and no transition animation, which separates this
 * button from the others.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexHomeListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexHomeListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(-1);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
