/*
 * Click handler that toggles owner option 3 through toggleOption.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeThreeClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeThreeClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.toggleOption(3);
	}
}
