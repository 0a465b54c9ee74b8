/*
 * Posted by ThumbLoader to rerun thumbnail loading: clears the loading flag, then calls
 * startLoading.
 */
package jp.co.garrebex.app.IRLibrary;

class ThumbLoadRetry implements Runnable
{
	final ThumbLoader loader;

	ThumbLoadRetry(ThumbLoader outer)
	{
		loader=outer;
	}

	@Override
	public void run()
	{
		loader.activity.loading = false;
		loader.activity.startLoading();
	}
}
