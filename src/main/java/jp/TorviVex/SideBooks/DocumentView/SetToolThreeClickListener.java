/*
 * Click handler that reports menu id 3 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetToolThreeClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetToolThreeClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(3);
	}
}
