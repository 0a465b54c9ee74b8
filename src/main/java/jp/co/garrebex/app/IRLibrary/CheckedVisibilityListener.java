/*
 * Toggle listener that hides a layout while its checkbox is checked and shows it again when
 * unchecked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

class CheckedVisibilityListener implements
		CompoundButton.OnCheckedChangeListener {
	final AppStartActivity ma;
	private final LinearLayout mainField;

	CheckedVisibilityListener(final AppStartActivity ma, 
			final LinearLayout mainField) {
		this.ma = ma;
		this.mainField = mainField;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		if (isChecked) {
			// GONE rather than INVISIBLE, so the field gives up its space and the rest of the
			// layout closes up.
			mainField.setVisibility(View.GONE);
		} else {
			mainField.setVisibility(View.VISIBLE);
		}
	}
}
