/*
 * Moves the app's selected items into the current folder. It then posts the returned error count
 * to the activity's handler so MoveResultRunnable can report it.
 */
package jp.co.garrebex.app.IRLibrary;

class ItemMoveTask implements Runnable
{
	final BookShelfViewActivity activity;

	ItemMoveTask(BookShelfViewActivity outer)
	{
		activity=outer;
	}
	@Override
	public void run()
	{
		final int errCount = activity.app.moveItems(activity.app.selectedItems, activity.currentFolder);

		activity.handler.post(new MoveResultRunnable(this, errCount));
	}

}
