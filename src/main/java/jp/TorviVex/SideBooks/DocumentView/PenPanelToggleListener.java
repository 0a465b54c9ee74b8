package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;

/**
 * Only INVISIBLE counts as hidden; any other state, including GONE, is switched to INVISIBLE.
 */
class PenPanelToggleListener implements View.OnClickListener {
	// owner view
	final FigureEditView owner;

	PenPanelToggleListener(FigureEditView f) {
		owner = f;
	}

	@Override
	public void onClick(View v) {
		// toggle pen panel visibility
		if (owner.penPanel.getVisibility() == View.INVISIBLE)
			owner.penPanel.setVisibility(View.VISIBLE);
		else
			owner.penPanel.setVisibility(View.INVISIBLE);
	}
}

// end of file
