/*
 * Applies one loaded thumbnail to the grid image carrying the given tag, run on the activity's
 * handler. A missing bitmap gets a placeholder and flags the load as cancelled so ThumbLoader
 * retries.
 */
package jp.co.garrebex.app.IRLibrary;

import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;

class ThumbApplyRunnable implements Runnable
{
	private final Bitmap bitmap;
	private final GridView grid;
	private final String tag;
	private final int width, height, padding;
	final ThumbLoader loader;

	ThumbApplyRunnable(ThumbLoader outer, Bitmap bitmap, GridView grid, String tag, int width, int height, int padding)
	{
		loader = outer;
		this.bitmap = bitmap;
		this.grid = grid;
		this.tag = tag;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	@Override
	public void run()
	{
		Bitmap b = bitmap;

		final ImageView image = (ImageView) grid.findViewWithTag(tag);
		// If no view carries the tag any more, nothing is drawn.
		if (image != null)
		{
			if (b == null)
			{
				b = loader.activity.getPlaceholder(width, height, padding);
				loader.activity.cancelled = true;
			}
			else
			{
				// Clearing the tag stops later loader passes from finding this image again;
				// placeholder images keep their tag so a retry can find them.
				image.setTag(null);
			}

			if (b != null)
			{
				image.setImageBitmap(b);
				// Bitmaps wider than tall align to the end of the view; all others are centred.
				if (b.getWidth() > b.getHeight())
					image.setScaleType(ImageView.ScaleType.FIT_END);
				else
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}
}
