/*
 * Copies the chosen entry from the stored choices array into the search field, then runs the
 * search; which is used directly as the array index.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class GlobalSearchChoiceListener implements DialogInterface.OnClickListener {
	final BookGlobalSearchActivity activity;
	
	private final CharSequence[] choices;
	
	GlobalSearchChoiceListener(BookGlobalSearchActivity activity, CharSequence[] choices) {
		this.activity = activity;
		
		this.choices = choices;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.searchEditText.setText(choices[which]);
		
		// Find
		activity.runSearch();
	}
}
