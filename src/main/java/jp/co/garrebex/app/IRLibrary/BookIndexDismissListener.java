/*
 * Closes the index screen with result code -3 and no transition animation, which separates this
 * button from the others.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookIndexDismissListener implements View.OnClickListener {
	final BookIndexActivity activity;
	
	BookIndexDismissListener(BookIndexActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.setResult(-3);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
