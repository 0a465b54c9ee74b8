package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Choosing a scenario row stores its id in app.scenarioId, finishes the screen with RESULT_OK and
 * plays the closing animation. No intent data is attached, so the choice is passed only through
 * app.scenarioId.
 */
class ScenarioItemClickListener implements AdapterView.OnItemClickListener {
	final ScenarioActivity owner;
	private final ListView listView;
	
	ScenarioItemClickListener(ScenarioActivity owner, ListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListItem item = (ListItem)listView.getItemAtPosition(position);
		owner.app.scenarioId = item.id;
		owner.setResult(Activity.RESULT_OK);
		owner.finish();
		owner.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
}
