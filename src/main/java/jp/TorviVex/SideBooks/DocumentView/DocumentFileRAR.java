/*
 * Presents the image entries of a RAR archive as the pages of a book. open builds the archive path
 * from the BookItem, lists entries through the native unrar reader, keeps only image files, pads
 * the numbers in their names so a name sort gives page order, and sets the book's totalPage.
 * renderPage and getPageSize then extract a page's bytes by its raw entry name and decode them,
 * both under one static lock. Page sizes are cached in pageSizes after the first lookup, and open
 * must succeed before either method is called.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DocumentFileRAR extends PageRenderer {
	/**
	 * Static, so extraction and decoding are serialized across every instance of this class, not
	 * only within one archive.
	 */
	private static Object decodeLock = new Object();

	private String	archivePath;
	/**
	 * Holds NamedBytes: data is the raw entry name passed back to the native reader, and name is
	 * the padded form used only for ordering.
	 */
	private List	pageEntries;

	static {
		try {
			// A load failure is only logged, so class setup still completes.
			java.lang.System.loadLibrary("sbunrar");
		}
		catch(UnsatisfiedLinkError e) {
			DebugLog.error(e.getLocalizedMessage());
		}
	}

	// Entry listing and extraction through the unrar library
	private static byte[][] nativeGetEntries(String file) { return unrar.RarReader.getEntries(file); }
	private static byte[] nativeGetData(String file, byte[] entryName) { return unrar.RarReader.getData(file, entryName); }

	/**
	 * Reads only the image bounds first, then sets a sample size that keeps the decode near
	 * 3,145,728 pixels. For example, 4000x3000 is 12,000,000 pixels, a ratio of about 3.81, whose
	 * square root is about 1.95, plus 1 truncates to 2. Returns null when data is null.
	 */
	private BitmapFactory.Options computeSampleOptions(byte[] data) {
		BitmapFactory.Options	options	= null;
		
		if(data != null) {
			options	= new BitmapFactory.Options();
			options.inJustDecodeBounds	= true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			
			int pixelCount = options.outWidth * options.outHeight;
			int maxPixels = 3145728;
			int sampleSize = 1;
			if(pixelCount > maxPixels) {
				sampleSize	= (int) (Math.sqrt((double) pixelCount / (double) maxPixels) + 1);
			}
			
			options.inJustDecodeBounds	= false;
			options.inSampleSize	= sampleSize;
		}
		
		return	options;
	}

	// decode page image
	private Bitmap decodePage(int pageNum) {
		synchronized (decodeLock) {
			Bitmap	bmp			= null;
			BitmapFactory.Options	opt			= null;
			byte[]	bytes		= null;

			try {
				byte[]	tmp		= ((NamedBytes) pageEntries.get(pageNum - 1)).data.clone();
				bytes			= nativeGetData(archivePath, tmp);
				opt				= computeSampleOptions(bytes);
				bmp				= BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
			}
			catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => GC");
				System.gc();
				
				// opt is non-null only if the bytes were extracted and their bounds read. If
				// memory ran out earlier, bmp stays null and the method returns null.
				if(opt != null) {
					try {
						// The retry keeps the same sample size but uses a 16-bit pixel format and
						// a small temp buffer to need less memory.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inTempStorage	= new byte[16 * 1024];

						bmp		= BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
					}
					catch (OutOfMemoryError e2) {
						DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => Failed");

						return null;
					}
					catch (Exception ex) {
						DebugLog.error(ex.getLocalizedMessage());
						bmp				= null;
					}
				}
			}
			catch (Exception ex) {
				DebugLog.error(ex.getLocalizedMessage());
				bmp				= null;
			}

			if(bmp == null) {
				return null;
			}
			else {
				if(bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
					bmp = null;
					return null;
				}
			}

			return bmp;
		}
	}


	@Override
	public int open(Context context, BookItem doc) {
		cancelled	= false;

		archivePath	= doc.directory + "/" + doc.fileName + "." + doc.extension;
		pageEntries	= new ArrayList();
		
		// entry list加工
		List		list	= null;
		byte[][]	data	= nativeGetEntries(archivePath);
		if(data != null) {
			list	= Arrays.asList(data);
		}
		if(list == null) {
			return	1;
		}
		for(byte[] bytes : (List<byte[]>) list) {
			String	name	= null;
			try {
				// The bytes are decoded with the platform default charset, and only this string is
				// used for filtering and sorting.
				name	= new String(bytes);
			} catch (Exception e) {
				DebugLog.error(e.getLocalizedMessage());
				name	= null;
			}
			if(name != null) {
				int i		= name.lastIndexOf(".");
				// Names without a dot, or whose only dot is the first character, are skipped.
				if(i > 0) {
					String	ext		= name.substring(i + 1);
					if(ext.compareToIgnoreCase("jpeg") == 0 || ext.compareToIgnoreCase("jpg") == 0
						|| ext.compareToIgnoreCase("png") == 0
						|| ext.compareToIgnoreCase("gif") == 0
						|| ext.compareToIgnoreCase("bmp") == 0) {
						NamedBytes	en	= new NamedBytes();
						en.data	= bytes;
						// Pads every standalone run of 1 to 3 digits to four digits, so a text
						// compare orders pages by number. For example, "p7.jpg" becomes
						// "p0007.jpg" and "p12.jpg" becomes "p0012.jpg"; runs of four or more
						// digits are left as they are.
						en.name	= name.replaceAll("(\\D|^)(\\d{1})(?!\\d)", "$1000$2")
								.replaceAll("(\\D|^)(\\d{2})(?!\\d)", "$100$2")
								.replaceAll("(\\D|^)(\\d{3})(?!\\d)", "$10$2");
						pageEntries.add(en);
					}
				}
			}
		}

		if(pageEntries.size() == 0) {
			close();
			return	1;
		}

		Collections.sort(pageEntries, new NameComparator());

		book		= doc;
		// Overwrites the caller's totalPage with the number of image entries found.
		book.totalPage	= pageEntries.size();
		
		// init page size
		pageSizes	= new ArrayList();
		// Null slots are filled in lazily by getPageSize.
		for (int i = 0; i < book.totalPage; i++)	pageSizes.add(i, null);

		paint		= new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(false);
		paint.setDither(true);

		return	0;
	}

	@Override
	public void close() {
	}

	/**
	 * In two-page view the page is scaled to fit the center page's size and centered in it. For
	 * example, a 1000x1500 page against a 1200x1600 center page fits by height: the scale is
	 * 1.0667, the width becomes 1066.7, and dTranX is 66.7.
	 */
	@Override
	public Bitmap renderPage(int num, float dw, float dh, RectF bounds,
	boolean onePageView) {
		if(cancelled) return	null;

		Bitmap	bmp		= decodePage(num);
		
		if(bmp == null)	return	null;
				
		float	dMatrix;
		float	dTranX;
		float	dTranY;
		float	scaleX;
		
		float	viewW		= bmp.getWidth();
		float	viewH		= bmp.getHeight();
		
		if(onePageView) {
			dTranX		= 0;
			dTranY		= 0;
			dMatrix		= 1;
		}
		else {
			// 2ページ表示
			float	vw			= getPageSize(getCenterPage()).x;
			float	vh			= getPageSize(getCenterPage()).y;

			// 基準ページに合わせて縮尺
			if(viewW / viewH > vw / vh) {
				dMatrix		= vw / viewW;
				dTranY		= (vh - viewH * dMatrix) / 2.0f;
				dTranX		= 0;
			}
			else {
				dMatrix		= vh / viewH;
				dTranY		= 0;
				dTranX		= (vw - viewW * dMatrix) / 2.0f;
			}

			viewW		= vw;
			viewH		= vh;
		}

		// Bounds are fractions of the view size, so null means the whole page.
		if(bounds == null) {
			bounds	= new RectF(0, 0, 1, 1);
		}

		float	clipL	= bounds.left * viewW;
		float	clipT	= bounds.top * viewH;
		float	clipR	= bounds.right * viewW;
		float	clipB	= viewH * bounds.bottom;

		// One scale fits the clip inside dw by dh. For example, a 1200x1600 clip into 600x600
		// gives 600/1600 = 0.375 and a 450x600 bitmap.
		if((clipR - clipL) / (clipB - clipT) > dw / dh) {
			scaleX	= dw / (clipR - clipL);
		}
		else {
			scaleX	= dh / (clipB - clipT);
		}

		int	viewWidth	= (int) ((clipR - clipL) * scaleX);
		int	viewHeight	= (int) ((clipB - clipT) * scaleX);

		Bitmap	dstBm;
		try {
			dstBm	= Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
		}
		catch (OutOfMemoryError e) {
			DebugLog.log("OutOfMemoryError", "getPageImageInSize:createBitmap");

			return	null;
		}
		
		// White fills any area the page doesn't cover, such as the centering gaps in two-page
		// view.
		dstBm.eraseColor(Color.WHITE);

		Canvas	canvas	= new Canvas(dstBm);
		canvas.setBitmap(dstBm);

		float	scale	= dMatrix * scaleX;
		Matrix	matrix	= new Matrix();
		matrix.postScale(scale, scale);
		// The translation is applied after the scale, so the view-space offsets are multiplied by
		// scaleX.
		matrix.postTranslate((dTranX - clipL) * scaleX, scaleX * (dTranY - clipT));

		canvas.drawBitmap(bmp, matrix, paint);
		
		return	dstBm;
	}

	@Override
	public int getCenterPage() {
		// The division is integer division: 100 pages gives 14 + 1 = 15, and 10 pages gives 5 + 1
		// = 6.
		return	(book.totalPage > 20) ? ((int) Math.floor(book.totalPage / 7)) + 1 :
			((int) Math.floor(book.totalPage / 2)) + 1;
	}
	
	@Override
	public PointF getPageSize(int pageNum) {
		// Reads only the bounds and stores the size after sampling. If extraction returns null,
		// the slot stays null and null is returned.
		if(pageSizes.get(pageNum - 1) == null) {
			synchronized (decodeLock) {
				BitmapFactory.Options	opt			= null;
				byte[]	data		= nativeGetData(archivePath,
					((NamedBytes) pageEntries.get(pageNum - 1)).data);
				
				opt	= computeSampleOptions(data);
				if(opt != null) {
					pageSizes.set(pageNum - 1, new PointF(opt.outWidth / opt.inSampleSize,
						opt.outHeight / opt.inSampleSize));
				}
			}
		}

		return	(PointF) pageSizes.get(pageNum - 1);
	}

}
