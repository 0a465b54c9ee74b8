/*
 * Acts on the chosen entry of a scenario's item menu: index 0 opens the edit dialog with the
 * stored title and subtitle, index 1 deletes the scenario and reloads the list, and any other
 * index does nothing.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class ItemActionDialogListener implements DialogInterface.OnClickListener {
	final ScenarioActivity owner;
	
	private final long itemId;
	private final String title;
	private final String subtitle;
	
	ItemActionDialogListener(ScenarioActivity owner, long itemId, String title, String subtitle) {
		this.owner = owner;
		this.itemId = itemId;
		this.title = title;
		this.subtitle = subtitle;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			owner.showEditDialog((int)itemId, this.title, subtitle);
		} else if (which == 1) {
			owner.scenarioDb.deleteScenario(owner.app.serverSection, (int)itemId);
			owner.loadScenarios();
		}
	}
}
