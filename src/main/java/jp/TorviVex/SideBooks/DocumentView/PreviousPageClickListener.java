/*
 * Steps back one entry in the owner's page history and moves to that page, holding historyLocked
 * true only while moving.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	PreviousPageClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.historyIndex--;
		owner.historyLocked = true;
		owner.moveDocPage((Integer)owner.historyPages.get(owner.historyIndex), 0);
		owner.historyLocked = false;
	}
}
