/*
 * Click handler whose only action is to call startSpeechRecognition on the search activity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
	final BookSearchActivity activity;

	SearchClearListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		this.activity.startSpeechRecognition();
	}
}
