/*
 * Click handler that reports menu id 2 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetToolTwoClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetToolTwoClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(2);
	}
}
