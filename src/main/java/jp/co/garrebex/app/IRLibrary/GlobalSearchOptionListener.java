/*
 * Starts voice search on the search activity when the option button is tapped.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class GlobalSearchOptionListener implements View.OnClickListener {
	final BookGlobalSearchActivity activity;
	
	GlobalSearchOptionListener(BookGlobalSearchActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.startVoiceSearch();
	}
}
