/*
 * Click handler that reports menu id 4 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetToolFourClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetToolFourClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(4);
	}
}
