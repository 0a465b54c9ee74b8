/*
 * Reports the outcome of ItemMoveTask. It hides the progress dialog, empties the selection, shows
 * a toast only when moves failed, then switches the bookshelf to mode 3.
 */
package jp.co.garrebex.app.IRLibrary;

class MoveResultRunnable implements Runnable
{

	final ItemMoveTask task;

	private final int errorCount;

	MoveResultRunnable(ItemMoveTask outer, int errCount)
	{
		task=outer;
		errorCount = errCount;
	}
	@Override
	public void run()
	{
		if(task.activity.progressDialog.isShowing())task.activity.progressDialog.dismiss();
		task.activity.app.selectedItems.clear();

		if(errorCount>0)
		{
			// The count replaces %d in the message; e.g. 2 failures put "2" there.
			String msg = task.activity.getString(R.string.msg_confirmation_move_err).replace("%d",""+errorCount);
			task.activity.app.showToast(msg);
		}

		task.activity.setMode(3,null);
	}
}
