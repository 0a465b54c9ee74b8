/*
 * Click handler that switches the owner into figure editing by calling setFigureEditMode(true).
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class FigureEditModeClickListener implements View.OnClickListener {
	final DocumentMainView owner;
	
	FigureEditModeClickListener(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.setFigureEditMode(true);
	}
}
