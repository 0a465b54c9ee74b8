/*
 * On the handler's thread, starts the thumbnail load requested while the previous one ran.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ThumbReloadRunnable
	implements Runnable
{
	final ThumbLoadRunnable loader;
	
	ThumbReloadRunnable(ThumbLoadRunnable l)
	{
		loader = l;
		
	}

	@Override
	public void run()
	{
		loader.view.startThumbLoad();
	}
}
