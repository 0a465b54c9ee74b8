package jp.co.garrebex.app.IRLibrary;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

class LayoutVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final AccountActivity activity;
	private final LinearLayout layout;

	LayoutVisibilityListener(AccountActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 8 is View.GONE and 0 is View.VISIBLE, so the layout hides while the box is checked.
		if (isChecked)
			layout.setVisibility(8);
		else
			layout.setVisibility(0);
	}
}
