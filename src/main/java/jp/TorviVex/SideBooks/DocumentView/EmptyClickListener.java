/*
 * No-op click handler: onClick ignores the view, and owner is held without use.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	EmptyClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
	}
}
