/*
 * Calls clearPage on the current page number, and on the next one too when pagesPerSpread exceeds
 * 1, then asks the zoom view to redraw.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

class PageStepClickListener implements View.OnClickListener {
	final FigureEditView owner;
	
	PageStepClickListener(FigureEditView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int page = owner.mainView.pageNumber(owner.mainView.currentPage);
		owner.clearPage(page);
		if (owner.mainView.pagesPerSpread > 1) {
			owner.clearPage(++page);
		}
		owner.mainView.zoomView.redrawFromTask(0);
	}
}
