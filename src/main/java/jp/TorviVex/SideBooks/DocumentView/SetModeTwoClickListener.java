/*
 * Toggles owner option 2 through toggleOption when clicked.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeTwoClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeTwoClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(2);
	}
}
