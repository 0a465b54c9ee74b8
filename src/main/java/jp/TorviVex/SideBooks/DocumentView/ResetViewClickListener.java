/*
 * Reports menu id -1 to the owner's host when clicked; the host decides what that id does.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class ResetViewClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	ResetViewClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(-1);
	}
}
