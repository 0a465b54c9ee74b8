/*
 * Click listener whose onClick does nothing; the stored owner is never read.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class DummyClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	DummyClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
	}
}
