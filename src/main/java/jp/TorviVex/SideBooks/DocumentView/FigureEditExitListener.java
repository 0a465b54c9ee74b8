/*
 * Click handler that leaves figure editing by calling setFigureEditMode(false) on the owner's
 * mainView.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class FigureEditExitListener implements View.OnClickListener {
	final FigureEditView	owner;
	
	FigureEditExitListener(FigureEditView owner) {
		this.owner	= owner;
	}

	@Override
	public void onClick(View view) {
		owner.mainView.setFigureEditMode(false);
	}

}
