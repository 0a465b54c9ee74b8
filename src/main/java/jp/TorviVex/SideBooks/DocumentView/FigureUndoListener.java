package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

import java.util.ArrayList;

/**
 * Removes the most recent figure from the page named by the first undo record.
 */
class FigureUndoListener implements View.OnClickListener {
	final FigureEditView	owner;
	
	FigureUndoListener(FigureEditView owner) {
		this.owner	= owner;
	}

	@Override
	public void onClick(View view) {
		// 先頭の記録のページから最後の図形を取り消す
		if(owner.drawingStore.annotPages.size() > 0) {
			// Records are 1-based page numbers, taken from the front.
			int	pg	= (Integer) owner.drawingStore.annotPages.get(0);
			int	index	= ((ArrayList) owner.drawingStore.annotStrokes.get(pg - 1)).size();
			if(index > 0) {
				owner.drawingStore.host.removeFigureItem(
					(Figure) ((ArrayList) owner.drawingStore.annotStrokes.get(pg - 1)).get(index - 1));
				((ArrayList) owner.drawingStore.annotStrokes.get(pg - 1)).remove(index - 1);
				
				owner.drawingStore.zoomView.redrawFromTask(0);
			}
			// 先頭消して残りを前に移動
			owner.drawingStore.annotPages.remove(0);
		}
	}

}
