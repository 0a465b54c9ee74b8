package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Closes the margin setting screen through finishWithResult with false.
 */
class MarginDisableClickListener implements View.OnClickListener {
	final MarginSettingActivity owner;
	
	MarginDisableClickListener(MarginSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finishWithResult(false);
	}
}
