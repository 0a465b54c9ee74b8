package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Button handler that hands control to the owner's saveAndFinish.
 */
class SettingActivityClickListener implements View.OnClickListener {
	final SettingActivity owner;
	
	SettingActivityClickListener(SettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.saveAndFinish();
	}
}
