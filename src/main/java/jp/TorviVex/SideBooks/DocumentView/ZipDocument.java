/*
 * Presents the image files inside a zip archive as the pages of a book. open collects entries that
 * have image extensions, builds zero-padded sort keys so numbers order naturally, sorts the
 * entries, and prepares a per-page size cache and a paint. getPageSize and renderPage decode
 * images on demand under one static lock, shrinking very large images. When view is false,
 * renderPage fits the page into the center page's box. It then crops to a normalized rectangle and
 * scales the result to the requested output size. open must succeed before the other calls; close
 * releases the archive.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDocument extends PageRenderer {
	private List entries;
	private ZipFile zipFile;
	/**
	 * This lock is static, so image decoding is serialized across every ZipDocument instance.
	 */
	private static Object decodeLock = new Object();

	/**
	 * This reads only the image bounds, which consumes the stream; the caller must open a new one
	 * to decode pixels.
	 */
	private BitmapFactory.Options computeDecodeOptions(InputStream is) {
		BitmapFactory.Options options;
		if (is == null) {
			options = null;
		} else {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			Rect rcTrim = new Rect(0, 0, 0, 0);
			BitmapFactory.decodeStream(is, rcTrim, options);
			int nSize = 1;

			// For example, a 3072x4096 image has 4 times the 1536x2048 limit: sqrt(4) + 1 gives a
			// sample size of 3. Any image above the limit gets at least 2.
			if (options.outWidth * options.outHeight > 1536 * 2048) {
				nSize = (int) (Math.sqrt((double) (options.outWidth * options.outHeight) / (1536d * 2048d)) + 1);
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = nSize;
		}

		return options;
	}

	private Bitmap loadPageBitmap(int pageno) {
		synchronized (decodeLock) {
			Bitmap rc = null;
			BitmapFactory.Options options = null;
			InputStream is = null;
			try {
				ZipEntry entry = zipFile.getEntry(((ZipPageEntry) entries.get(pageno - 1)).path);

				is = zipFile.getInputStream(entry);
				options = computeDecodeOptions(is);

				// The bounds pass has consumed the first stream, so the entry is reopened for the
				// real decode.
				is.close();
				is = zipFile.getInputStream(entry);
				rc = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (Exception e) {
				DebugLog.error(e.getLocalizedMessage());
			} catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => GC");
				System.gc();

				// The retry happens only if the options were computed. RGB_565 uses two bytes per
				// pixel instead of four.
				if (options != null) {
					try {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inTempStorage = new byte[16 * 1024];

						// The failed decode consumed the stream, so the retry reads a fresh one.
						is.close();
						is = zipFile.getInputStream(zipFile.getEntry(((ZipPageEntry) entries.get(pageno - 1)).path));
						rc = BitmapFactory.decodeStream(is, null, options);
						is.close();
					} catch (OutOfMemoryError e2) {
						rc = null;
						DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => Failed");
					} catch (Exception e2) {
						DebugLog.error(e2.getLocalizedMessage());
					}
				}
			}

			// A bitmap with zero width or height is treated as a failed load.
			if (rc != null && (rc.getWidth() <= 0 || rc.getHeight() <= 0)) {
				rc = null;
			}

			return rc;
		}
	}

	@Override
	public int open(Context context, BookItem book) {
		int rc;

		cancelled = false;

		String path = book.directory + "/" + book.fileName + "." + book.extension;

		try {
			zipFile = new ZipFile(path);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			// open returns 1 on failure and 0 on success.
			return 1;
		}

		entries = new ArrayList();

		// extract picture files only
		for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String name = entry.getName();

			if (name == null) {
				continue;
			}

			int index = name.lastIndexOf(".");
			// Names without a dot, and names whose only dot is the first character, are skipped.
			if (index <= 0) {
				continue;
			}

			String extension = name.substring(index + 1);

			if (extension.compareToIgnoreCase("jpeg") == 0 || extension.compareToIgnoreCase("jpg") == 0
					|| extension.compareToIgnoreCase("png") == 0 || extension.compareToIgnoreCase("gif") == 0
					|| extension.compareToIgnoreCase("bmp") == 0) {
				ZipPageEntry pe = new ZipPageEntry();
				pe.path = entry.getName();
				// Each run of one to three digits is padded to four. For example, "p7.jpg" becomes
				// "p0007.jpg" and "p12.jpg" becomes "p0012.jpg", so p7 now sorts before p12.
				pe.sortKey = pe.path.replaceAll("(\\D|^)(\\d{1})(?!\\d)", "$1000$2")
						.replaceAll("(\\D|^)(\\d{2})(?!\\d)", "$100$2").replaceAll("(\\D|^)(\\d{3})(?!\\d)", "$10$2");
				entries.add(pe);
			}
		}

		if (entries.size() == 0) {
			close();
			rc = 1;
		} else {
			Collections.sort(entries, new EntryNameComparator());
			this.book = book;
			this.book.totalPage = entries.size();

			// A null slot means the page size has not been measured yet; getPageSize fills it
			// lazily.
			pageSizes = new ArrayList();
			for (int i = 0; i < this.book.totalPage; i++) {
				pageSizes.add(i, null);
			}

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(false);
			paint.setDither(true);

			rc = 0;
		}

		return rc;
	}

	@Override
	public Bitmap renderPage(int pageno, float outw, float outh, RectF rcView, boolean view) {
		Bitmap img = null;

		if (cancelled) {
			return img;
		}

		Bitmap bitmap = loadPageBitmap(pageno);
		if (bitmap == null) {
			return img;
		}

		float scaleX = 1f, logicalX = 0f, logicalY = 0f;

		float srcw = bitmap.getWidth();
		float srch = bitmap.getHeight();

		if (!view) {
			int center_page = getCenterPage();
			float fViewWidth = getPageSize(center_page).x;
			float fViewHeight = getPageSize(center_page).y;
			float wtoh = srcw / srch;
			float stow = fViewWidth / fViewHeight;

			// A source wider than the view box fits the width and is centered vertically. For
			// example, a 1000x500 page in a 600x800 box gives zoom 0.6 and logicalY (800 - 300) /
			// 2 = 250.
			if (wtoh > stow) {
				float zoom = fViewWidth / srcw;
				scaleX = zoom;
				logicalX = 0f;
				logicalY = (fViewHeight - (zoom * srch)) / 2.0f;
				// Source dimensions become the view box, so rcView addresses the letterboxed box,
				// not the raw image.
				srcw = fViewWidth;
				srch = fViewHeight;
			} else {
				float zoom = fViewHeight / srch;
				scaleX = zoom;
				logicalX = (fViewWidth - (zoom * srcw)) / 2.0f;
				logicalY = 0f;
				srch = fViewHeight;
				srcw = fViewWidth;
			}
		}

		if (rcView == null) {
			rcView = new RectF(0f, 0f, 1f, 1f);
		}

		// rcView holds fractions from 0 to 1 of the page; null means the whole page.
		float xs = rcView.left * srcw;
		float ys = rcView.top * srch;
		float xe = rcView.right * srcw;
		float ye = rcView.bottom * srch;
		float w = xe - xs;
		float h = ye - ys;
		float stow = w / h;
		float wtos = outw / outh;

		float scale;
		// The scale is chosen so the cropped region fits inside outw x outh with its aspect ratio
		// kept.
		if (stow > wtos) {
			scale = outw / w;
		} else {
			scale = outh / h;
		}

		int dstw = (int) (w * scale);
		int dsth = (int) (h * scale);
		try {
			img = Bitmap.createBitmap(dstw, dsth, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			DebugLog.log("OutOfMemoryError", "getPageImageInSize:createBitmap");
			return null;
		}

		// The white fill shows through in the letterbox margins.
		img.eraseColor(Color.WHITE);

		Canvas canvas = new Canvas(img);
		float drawScale = scale * scaleX;
		Matrix mtx = new Matrix();
		mtx.postScale(drawScale, drawScale);
		// The translation moves the crop origin to 0 and adds the letterbox offset, both in output
		// pixels.
		mtx.postTranslate((logicalX - xs) * scale, (logicalY - ys) * scale);
		canvas.drawBitmap(bitmap, mtx, paint);
		return img;
	}

	@Override
	public PointF getPageSize(int pageno) {
		// Sizes are cached and divided by the sample size, so 3072x4096 with sample 3 is stored as
		// 1024x1365. If the options stay null, the slot stays null and null is returned.
		if (pageSizes.get(pageno - 1) == null) {
			synchronized (decodeLock) {
				ZipEntry entry = zipFile.getEntry(((ZipPageEntry) entries.get(pageno - 1)).path);
				try {
					InputStream is = zipFile.getInputStream(entry);
					BitmapFactory.Options o = computeDecodeOptions(is);
					if (o != null) {
						pageSizes.set(pageno - 1, new PointF(o.outWidth / o.inSampleSize, o.outHeight
								/ o.inSampleSize));
					}

					is.close();
				} catch (Exception e) {
					DebugLog.error(e.getLocalizedMessage());
				}
			}
		}

		return (PointF) pageSizes.get(pageno - 1);
	}

	@Override
	public void close() {
		try {
			zipFile.close();
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
	}

	@Override
	public int getCenterPage() {
		if (book.totalPage > 20) {
			// Integer division already floors the result. For example, 30 pages give 30 / 7 + 1 =
			// 5, and 10 pages give 10 / 2 + 1 = 6.
			return (int) Math.floor(book.totalPage / 7) + 1;
		} else
			return (int) Math.floor(book.totalPage / 2) + 1;
	}
}
