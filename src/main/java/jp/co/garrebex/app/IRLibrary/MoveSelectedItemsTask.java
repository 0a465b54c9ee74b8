/*
 * Moves each selected bookshelf item to the target folder, refreshes the current folder, then
 * posts MoveFinishedRunnable to update the screen.
 */
package jp.co.garrebex.app.IRLibrary;


import jp.TorviVex.SideBooks.DocumentView.BookItem;

class MoveSelectedItemsTask implements Runnable
{
	final BookShelfViewActivity activity;

	MoveSelectedItemsTask(BookShelfViewActivity outer)
	{
		activity=outer;
	}

	@Override
	public void run()
	{
		for (BookItem b : activity.items.values())
		{
			if (b.isSelected)
			{
				// Each item is first moved with an empty folder id, then into the target folder's
				// bookId.
				activity.app.moveItem(b, "");
				activity.app.moveItem(b, activity.targetFolder.bookId);
			}
		}

		activity.app.refreshFolder(activity.currentPath);

		activity.handler.post(new MoveFinishedRunnable(this));
	}
}
