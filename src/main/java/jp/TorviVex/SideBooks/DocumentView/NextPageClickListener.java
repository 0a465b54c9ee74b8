/*
 * Steps forward one entry in the owner's page history and moves to that page, with historyLocked
 * set true only during the move.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	NextPageClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.historyIndex++;
		owner.historyLocked = true;
		owner.moveDocPage((Integer)owner.historyPages.get(owner.historyIndex), 0);
		owner.historyLocked = false;
	}
}
