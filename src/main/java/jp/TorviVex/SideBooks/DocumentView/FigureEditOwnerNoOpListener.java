package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

/**
 * Attached to the pen panel so it swallows taps instead of letting them pass to views beneath it.
 */
class FigureEditOwnerNoOpListener implements View.OnClickListener {
	// owner view
	final FigureEditView owner;

	FigureEditOwnerNoOpListener(FigureEditView f) {
		owner = f;
	}

	@Override
	public void onClick(View v) {
		// This is no-op listener. Do nothing.
	}
}

// end of file
