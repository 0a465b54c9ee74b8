package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Closes the margin setting screen through finishWithResult with true.
 */
class MarginEnableClickListener implements View.OnClickListener {
	final MarginSettingActivity owner;
	
	MarginEnableClickListener(MarginSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finishWithResult(true);
	}
}
