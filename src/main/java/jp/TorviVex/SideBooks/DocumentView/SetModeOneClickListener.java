/*
 * Toggles owner option 1 through toggleOption when clicked.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeOneClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeOneClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(1);
	}
}
