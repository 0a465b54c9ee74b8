/*
 * Click handler that reports menu id 1 to the owner's host through onMenuSelected.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class SetToolOneClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	SetToolOneClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(1);
	}
}
