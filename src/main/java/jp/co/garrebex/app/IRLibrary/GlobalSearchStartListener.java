/*
 * Runs the search on the activity's current input when the search button is tapped.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class GlobalSearchStartListener implements View.OnClickListener {
	final BookGlobalSearchActivity activity;
	
	GlobalSearchStartListener(BookGlobalSearchActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.runSearch();
	}
}
