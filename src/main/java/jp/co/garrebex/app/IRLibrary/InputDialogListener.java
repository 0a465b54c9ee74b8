/*
 * Handles the scenario name-and-memo dialog: on the positive button it saves both fields under the
 * current server section for the given item id and reloads the list.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.widget.EditText;

class InputDialogListener implements DialogInterface.OnClickListener {
	final ScenarioActivity owner;
	
	private final EditText nameInput;
	private final EditText memoInput;
	private final long itemId;
	
	InputDialogListener(ScenarioActivity owner, EditText nameInput, EditText memoInput, long itemId) {
		this.owner = owner;
		this.nameInput = nameInput;
		this.memoInput = memoInput;
		this.itemId = itemId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) { 
			String title = nameInput.getText().toString();
			String subtitle = memoInput.getText().toString();
			// An empty title skips the save entirely; the memo may be empty.
			if (!title.equals("")) {
				owner.scenarioDb.saveScenario(owner.app.serverSection, (int)itemId, title, subtitle);
				owner.loadScenarios();
			}
		}
	}
}
