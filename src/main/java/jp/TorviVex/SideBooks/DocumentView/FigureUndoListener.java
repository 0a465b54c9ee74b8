/*
 * Click handler that undoes one figure. It takes the first page number in annotPages, removes the
 * last figure in that page's stroke list from both host and the list, then redraws.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

import java.util.ArrayList;

class FigureUndoListener implements View.OnClickListener {
	final FigureEditView	owner;
	
	FigureUndoListener(FigureEditView owner) {
		this.owner	= owner;
	}

	@Override
	public void onClick(View view) {
		// 先頭の記録のページから最後の図形を取り消す
		if(owner.mainView.annotPages.size() > 0) {
			// The page number is 1-based. Its entry is removed even when the page has no strokes,
			// so the next click moves on to the following page.
			int	pg	= (Integer) owner.mainView.annotPages.get(0);
			int	index	= ((ArrayList) owner.mainView.annotStrokes.get(pg - 1)).size();
			if(index > 0) {
				owner.mainView.host.removeFigureItem(
					(Figure) ((ArrayList) owner.mainView.annotStrokes.get(pg - 1)).get(index - 1));
				((ArrayList) owner.mainView.annotStrokes.get(pg - 1)).remove(index - 1);
				
				owner.mainView.zoomView.redrawFromTask(0);
			}
			// 先頭消して残りを前に移動
			owner.mainView.annotPages.remove(0);
		}
	}

}
