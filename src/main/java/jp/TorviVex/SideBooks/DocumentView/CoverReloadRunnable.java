package jp.TorviVex.SideBooks.DocumentView;

class CoverReloadRunnable
	implements Runnable
{
	final PageStripView view;

	CoverReloadRunnable(PageStripView v)
	{
		view = v;
	}

	@Override
	public void run()
	{
		// Posted only when a request arrived during the previous cover load.
		view.startCoverLoad();
	}
}
