/*
 * Shows or hides a layout on the account screen as a check box toggles.
 */
package jp.co.garrebex.app.IRLibrary;

import android.widget.CompoundButton;
import android.view.View;
import android.widget.LinearLayout;

class LayoutVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final AccountActivity activity;
	private final LinearLayout layout;

	LayoutVisibilityListener(AccountActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the neighbouring views close up the space the layout
	 * leaves.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The layout hides while the box is checked.
		if (isChecked)
			layout.setVisibility(View.GONE);
		else
			layout.setVisibility(View.VISIBLE);
	}
}
