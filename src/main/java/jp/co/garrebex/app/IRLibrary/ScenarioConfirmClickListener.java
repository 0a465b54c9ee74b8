package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Creates a new scenario with a generated name and an empty memo, passing -1 as the id. The list
 * is reloaded only when saveScenario returns a non-negative id.
 */
class ScenarioConfirmClickListener implements View.OnClickListener {
	final ScenarioActivity owner;
	
	ScenarioConfirmClickListener(ScenarioActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		int scenario_id = owner.scenarioDb.saveScenario(owner.app.serverSection, -1, owner.scenarioDb.generateViewName(owner.app.serverSection), "");
		if (scenario_id >= 0) {
			owner.loadScenarios();
		}
	}	
}
