/*
 * Cancels the scenario screen: it sets a canceled result on the owning activity, finishes it and
 * applies the closing animation pair.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.view.View;

class CloseScenarioClickListener implements View.OnClickListener {
	final ScenarioActivity owner;
	
	CloseScenarioClickListener(ScenarioActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.setResult(Activity.RESULT_CANCELED);
		owner.finish();
		owner.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
}
