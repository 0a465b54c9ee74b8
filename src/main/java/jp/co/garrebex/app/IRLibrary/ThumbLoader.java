/*
 * Walks every adapter entry and finds its image in the grid by its six-digit id tag. For each
 * match it decodes the file, adds a shadow and posts the result as ThumbApplyRunnable. Afterwards
 * it clears the activity's loader and retries in 500 ms if the loading or cancelled flag is set.
 */
package jp.co.garrebex.app.IRLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class ThumbLoader implements Runnable
{
	private final GridView grid;
	final BookThumbActivity activity;

	ThumbLoader(BookThumbActivity outer, GridView grid)
	{
		activity=outer;
		this.grid = grid;
	}

	@Override
	public void run()
	{
		// Reset here; ThumbApplyRunnable sets it again when a thumbnail file was missing.
		activity.cancelled = false;

		for (int i=0;i<activity.adapter.getCount();i++)
		{
			ThumbItem t = (ThumbItem) activity.adapter.getItem(i);

			String tag = String.format("%1$06d",t.id);
			ImageView image = null;
			try{
				// A NullPointerException from the lookup is treated as not found, so that entry is
				// skipped.
				image = (ImageView) grid.findViewWithTag(tag);
			}catch(NullPointerException e){
			}

			if(image!=null)
			{
				if (t.id != 0)
				{
					try
					{
						Bitmap b = null;
						// This is 3 dp in pixels; e.g. density 2.0 gives 6.
						final int padding = (int)(3.0f * activity.density);
						// The drawing area is the layout size minus padding; e.g. 120 px with 4 px
						// each side gives 112.
						final int width = image.getLayoutParams().width - image.getPaddingLeft() - image.getPaddingRight();
						final int height = image.getLayoutParams().height - image.getPaddingTop() - image.getPaddingBottom();
						File f = new File(t.path);

						if(f.exists()){
							FileInputStream opStream = new FileInputStream(f);
							Bitmap bf = BitmapFactory.decodeStream(opStream);
							opStream.close();
							b = activity.createShadowBitmap(bf, width, height, padding);
						}

						// A null bitmap is still posted so the row gets a placeholder.
						activity.handler.post(new ThumbApplyRunnable(this, b, grid, tag, width, height, padding));
					}
					catch (IOException e)
					{
						DebugLog.error(e.getLocalizedMessage());
					}
				}
			}
		}
		activity.loader = null;

		if (activity.loading || activity.cancelled)
		{
			activity.handler.postDelayed(new ThumbLoadRetry(this), 500L);
		}
	}
}
