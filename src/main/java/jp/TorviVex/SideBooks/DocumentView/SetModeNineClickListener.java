/*
 * On click, passes menu id 9 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeNineClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeNineClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(9);
	}
}
