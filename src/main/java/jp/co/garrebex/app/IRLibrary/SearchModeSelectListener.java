/*
 * Dialog handler that copies the chosen entry of choices into the search field and searches at
 * once; arg1 is the picked item's index into that array.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class SearchModeSelectListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;
	private final CharSequence[] choices;

	SearchModeSelectListener(final BookSearchActivity activity, final CharSequence[] choices) {
		this.activity = activity;
		this.choices = choices;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		this.activity.searchField.setText(this.choices[arg1]);
		this.activity.startSearch();
	}
}
