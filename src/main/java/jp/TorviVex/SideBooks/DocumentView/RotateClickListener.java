/*
 * On click, forwards menu id 90 to the host's onMenuSelected handler.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class RotateClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	RotateClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.host.onMenuSelected(90);
	}
}
