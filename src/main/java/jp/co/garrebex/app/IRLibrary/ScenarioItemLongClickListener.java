package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A long press opens the item menu for the pressed row's id, title and info. Returning true
 * consumes the event, so the ordinary item click does not also fire.
 */
class ScenarioItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ScenarioActivity owner;
	private final ListView listView;
	
	ScenarioItemLongClickListener(ScenarioActivity owner, ListView listView) {
		this.owner = owner;
		this.listView = listView;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ListItem item = (ListItem)listView.getItemAtPosition(position);
		owner.showItemMenu(item.id, item.title, item.info);
		return true;
	}
}
