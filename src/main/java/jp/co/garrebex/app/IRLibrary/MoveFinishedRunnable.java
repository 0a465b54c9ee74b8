/*
 * Completion step for MoveSelectedItemsTask, posted to the activity's handler. It hides the
 * progress dialog if shown, reloads the items, then rebuilds the layout from them.
 */
package jp.co.garrebex.app.IRLibrary;

class MoveFinishedRunnable implements Runnable
{
	final MoveSelectedItemsTask task;

	MoveFinishedRunnable(MoveSelectedItemsTask outer)
	{
		task=outer;
	}
	@Override
	public void run()
	{
		if (task.activity.progressDialog.isShowing())
			task.activity.progressDialog.dismiss();

		task.activity.reloadItems();
		task.activity.refreshLayout();
	}
}
