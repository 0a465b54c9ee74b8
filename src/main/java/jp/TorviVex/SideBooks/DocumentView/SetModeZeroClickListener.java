/*
 * On click, passes menu id 0 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetModeZeroClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetModeZeroClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(0);
	}
}
