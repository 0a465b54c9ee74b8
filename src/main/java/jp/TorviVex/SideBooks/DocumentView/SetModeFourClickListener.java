/*
 * Toggles owner option 4 through toggleOption when clicked.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeFourClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeFourClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(4);
	}
}
