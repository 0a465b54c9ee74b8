/*
 * On the handler's thread, redraws the strip with the loaded thumbnails, then starts the cover
 * load.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ThumbLoadedRunnable
	implements Runnable
{
	final ThumbLoadRunnable loader;
	private final PageStripView view;
	
	ThumbLoadedRunnable(ThumbLoadRunnable whichLoader, PageStripView which)
	{
		loader = whichLoader;
		view = which;
		
	}

	@Override
	public void run()
	{
		view.invalidate();
		loader.view.startCoverLoad();
	}
}
