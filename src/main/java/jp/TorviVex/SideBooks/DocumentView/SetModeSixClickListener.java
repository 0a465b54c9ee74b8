/*
 * Toggles owner option 6 through toggleOption when clicked.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeSixClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeSixClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(6);
	}
}
