/*
 * List adapter that shows bookmarks as rows with a shadowed page thumbnail, book name, subject and
 * page label. For each row, getView loads the thumbnail file for the bookmark's page.
 * makeShadowBitmap then scales the image to fit the image view and draws a blurred outer shadow
 * and a grey frame around it. When there is no book, no file or no decodable image,
 * getShadowBitmap falls back to a shadowed copy of placeholder, built once and cached. scale and
 * placeholder are public fields set from outside; scale sizes the shadow, and a null placeholder
 * leaves the fallback null.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class ThumbnailListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private Paint paint = new Paint();
	/**
	 * The shadowed placeholder is built on the first fallback and reused for every later row; it
	 * is never rebuilt, so the first fallback row's width, height and shadow width fix its size.
	 */
	public Bitmap cachedShadow;
	public Bitmap placeholder;
	public float scale;

	public ThumbnailListAdapter(final Context context, final List objects) {
		super(context, 0, objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paint = new Paint();
	}

	private Bitmap getShadowBitmap(final int width, final int height,
			final int shadowWidth) {

		if (this.cachedShadow == null)
			this.cachedShadow = makeShadowBitmap(this.placeholder, width, height, shadowWidth);
		return this.cachedShadow;
	}

	// 縮小した画像の外側にぼかした影を付けた画像を作る
	private Bitmap makeShadowBitmap(final Bitmap source, final int width, final int height,
			final int shadowWidth) {

		Bitmap shadowedBitmap = null;

		if (source != null) {
			// The image must leave shadowWidth free on each side, so twice that is taken off both
			// dimensions before fitting.
			int newWidth = width - (shadowWidth * 2);
			int newHeight = height - (shadowWidth * 2);

			final int orgWidth = source.getWidth();
			final int orgHeight = source.getHeight();
			// Cross-multiplying compares aspect ratios in integers, keeping the relatively longer
			// side; for example, a 100x140 target with shadow 3 leaves 94x134, and a 600x800
			// source becomes 94x125.
			if (orgWidth * newHeight > orgHeight * newWidth)
				newHeight = newWidth * orgHeight / orgWidth;
			else
				newWidth = newHeight * orgWidth / orgHeight;
			final Rect dstRect = new Rect(0, 0, newWidth, newHeight);
			final Bitmap scaledBitmap =
				Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

			// This plain alpha mask of the scaled image is used below for the half-transparent
			// fill and the grey frame.
			final Bitmap alphaBitmap = scaledBitmap.extractAlpha();

			final BlurMaskFilter mask = new BlurMaskFilter(shadowWidth, BlurMaskFilter.Blur.OUTER);

			this.paint.reset();
			this.paint.setMaskFilter(mask);

			final int[] offset = new int[2];
			// With the OUTER blur, the returned mask holds only the glow outside the shape and is
			// larger than the image; offset receives its position relative to the image, so
			// -offset places the image inside it.
			final Bitmap tempBitmap = scaledBitmap.extractAlpha(this.paint, offset);

			// The canvas matches the blurred mask, which leaves room for the shadow; ARGB_4444
			// keeps memory low at reduced colour depth.
			shadowedBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			final Canvas canvas = new Canvas(shadowedBitmap);

			this.paint.reset();
			// An alpha-only bitmap is drawn in the paint's colour, which is black after reset,
			// giving a dark shadow.
			canvas.drawBitmap(tempBitmap, 0, 0, this.paint);

			this.paint.setAlpha(127);
			// A half-alpha (127) copy of the image's shape fills the area the shadow surrounds.
			canvas.drawBitmap(alphaBitmap, -offset[0], -offset[1], this.paint);

			this.paint.reset();
			this.paint.setColor(0xff666666);
			// The shape is stretched 2 pixels larger in grey 0xff666666; once the image is drawn
			// at (1,1) on top, this leaves a 1-pixel frame.
			canvas.drawBitmap(alphaBitmap,
					dstRect, new Rect(0, 0, newWidth + 2, newHeight + 2), this.paint);

			this.paint.reset();
			this.paint.setDither(true);
			// Dithering smooths the colour steps of the 4444 canvas.
			canvas.drawBitmap(scaledBitmap, 1, 1, this.paint);
		}
		
		return shadowedBitmap;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(R.layout.piclistitem, null);
		}

		final BookmarkItem bookmarkItem = (BookmarkItem)getItem(position);
		if (bookmarkItem != null) {

			final ImageView imageView =(ImageView)view.findViewById(R.id.listItemRowImageView);
			// This assumes the layout gives the image view exact pixel sizes; MATCH_PARENT and
			// WRAP_CONTENT are negative values and give no usable size.
			final int width = imageView.getLayoutParams().width
					- imageView.getPaddingLeft() - imageView.getPaddingRight();
			final int height = imageView.getLayoutParams().height
					- imageView.getPaddingTop() - imageView.getPaddingBottom();
			// The shadow is 3 pixels at scale 1, truncated to an int; for example, scale 2.0 gives
			// 6.
			final int shadowWidth = (int)(3 * this.scale);

			Bitmap thumbnail = null;
			if (bookmarkItem.bookItem != null) {
				// Path is sourcePath/thumbs/ plus the page zero-padded to six digits, e.g. page 12
				// gives 000012.
				final File file = new File(bookmarkItem.bookItem.sourcePath + "/thumbs"
					+ "/" + String.format("%1$06d", bookmarkItem.page)
					+ "." + bookmarkItem.bookItem.thumbExtension);
				// A missing file, a decode that returns null, or an IOException all leave
				// thumbnail null, so the row falls back to the placeholder.
				if (file.exists()) {
					try {
						final FileInputStream is = new FileInputStream(file);
						try {
							final Bitmap bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null) {
								thumbnail = makeShadowBitmap(bitmap, width, height, shadowWidth);
							}
						}
						finally {
							// Closing the stream in finally releases it even when decoding throws.
							is.close();
						}
					}
					catch (final IOException e) {
						DebugLog.error(e.getLocalizedMessage());
					}
				}
			}
			if (thumbnail == null)
				thumbnail = getShadowBitmap(width, height, shadowWidth);
			imageView.setImageBitmap(thumbnail);

			final TextView title = (TextView)view.findViewById(R.id.listItemRow_TitleLabel);
			final TextView info = (TextView)view.findViewById(R.id.listItemRow_InfoLabel);
			final TextView page = (TextView)view.findViewById(R.id.listItemRow_PageLabel);
			// Rows without a bookItem show an empty title.
			title.setText(bookmarkItem.bookItem != null ? bookmarkItem.bookItem.viewName : "");
			info.setText(bookmarkItem.subject);
			page.setText(bookmarkItem.pageLabel);
		}

		return view;
	}
}
