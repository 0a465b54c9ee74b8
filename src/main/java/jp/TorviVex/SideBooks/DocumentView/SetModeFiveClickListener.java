/*
 * Toggles owner option 5 through toggleOption when clicked.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeFiveClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeFiveClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(5);
	}
}
