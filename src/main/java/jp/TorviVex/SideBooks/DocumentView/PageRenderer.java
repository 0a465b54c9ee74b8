/*
 * Picks a page source for a book from its extension, and in its own methods renders pages of a PDF
 * held in one static document object shared by every instance. A caller sets the key and settings,
 * then calls open, which records the book, its page count and an empty page-size cache. After
 * that, getPageSpread, getZoomImage and renderPage turn pages into bitmaps: each page is fitted
 * into the middle page's size, then the margins and output scale are applied. Reads of the shared
 * document synchronize on it, and the cancelled flag makes rendering give up with null.
 * downloadPage separately fetches numbered page images or thumbnails over HTTP into local files.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import radaee.pdf.Document;
import radaee.pdf.Global;
import radaee.pdf.Page;

public class PageRenderer
{
	/**
	 * Static, so every renderer opens, reads and closes the same document; rendering and size
	 * lookups synchronize on it.
	 */
	private static Document pdfDocument = new Document();
	protected Paint paint;
	/**
	 * Set by a successful open; it supplies page count, margins and download paths to the other
	 * methods.
	 */
	protected BookItem book;
	/**
	 * Supplies spread size, pages per spread, direction and background colour; set it through
	 * setSettings before any spread or zoom rendering.
	 */
	protected DocumentMainView settings;
	/**
	 * Holds one slot per page, all null after open, each filled on first use by getPageSize.
	 */
	protected ArrayList pageSizes = null;
	protected String key;
	/**
	 * Checked by downloadPage and the render methods, which then return -1 or null; open resets it
	 * to false.
	 */
	protected boolean cancelled = false;

	/**
	 * Returns null for any extension not listed. Extensions match case-insensitively, and a
	 * downloaded book ignores its extension. For pdf/spdf, engineType 1 selects this base class.
	 */
	public static PageRenderer create(BookItem book,int engineType)
	{
		PageRenderer renderer = null;
		
		if(book.isDownloaded) {
			renderer = new ImageDocument();
		} else if(book.extension.compareToIgnoreCase("pdf") == 0 || book.extension.compareToIgnoreCase("spdf") == 0)
		{
			if(engineType == 1)
				renderer = new PageRenderer();
			else
				renderer = new SplitPdfDocument();
		}
		else if(book.extension.compareToIgnoreCase("zip") == 0 || book.extension.compareToIgnoreCase("cbz") == 0)
			renderer = new ZipDocument();
		else if(book.extension.compareToIgnoreCase("rar") == 0 || book.extension.compareToIgnoreCase("cbr") == 0)
			renderer = new DocumentFileRAR();

		return renderer;
	}
	
    private long getAvailableSpace() {
        StatFs stat = new StatFs(DocumentMainView.dataDir);
        long sdAvailSize = 0;
        // Before API 18 only the int-returning getters exist; both values are widened to long
        // before multiplying so a large volume does not overflow int.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sdAvailSize = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        } else {
            sdAvailSize = (long)stat.getBlockSizeLong() * (long)stat.getAvailableBlocksLong();
        }
        return sdAvailSize;
    }

	// Returns 1 when the page was stored, 0 on failure or when there is nothing to download,
	// -1 when cancelled and -2 when free space is below 10 MB.
	public int downloadPage(int pageNumber, int mode) {
		if(book.downloadUrl == null || book.downloadUrl.equals(""))
			return 0;

		// 10*1024*1024 is 10485760 bytes, and the check runs before any temp file is made.
		long av = getAvailableSpace();
		if(av < 10*1024*1024)
			return -2;

		int ret = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		File f = null;

		try{
			// The download goes to a temp file in dataDir first, so a partial file never sits at
			// the final path; if creation fails, f stays null and 0 is returned.
			f = File.createTempFile("tempdDownload", null, new File(DocumentMainView.dataDir));
		} catch(IOException e) {
		}
		if(f != null) {
			try{
				URL url;
				// Page numbers are zero-padded to six digits: page 12 in mode 0 requests
				// downloadUrl + "000012." + imageExtension, and any other mode fetches the
				// thumbnail instead.
				if(mode == 0)
					url = new URL(book.downloadUrl + String.format("%1$06d",pageNumber) + "." + book.imageExtension);
				else
					url = new URL(book.thumbUrl + String.format("%1$06d",pageNumber) + "." + book.thumbExtension);

				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET"); 
				// Connect and read each time out after 2000 ms, which ends in the catch below.
				con.setConnectTimeout(2000);
				con.setReadTimeout(2000);
				con.connect();
				is = con.getInputStream();

				BufferedInputStream bis = new BufferedInputStream(is, 10240);   
				bos = new BufferedOutputStream(new FileOutputStream(f, false), 10240);            
				byte[] buff = new byte[10240]; 
				int s;

				boolean aborted = false;
				while (true) {
					s = bis.read(buff);
					if(s == -1)
						break;

					// Cancellation is only noticed after a read returns, so the chunk just read is
					// dropped along with the temp file.
					if(cancelled) {
						aborted = true;
						break;
					}

					bos.write(buff, 0, s);
				} 
				bos.flush();
				bos.close();
				bis.close(); 

				if(aborted) {
					ret = -1;
					f.delete();
				} else {
					String downloadedPath;
					// Full images go to imageCachePath with the book id as prefix, and thumbnails
					// to a thumbs folder under sourcePath; any earlier copy is deleted before the
					// rename.
					if(mode == 0)
						downloadedPath = book.imageCachePath + "/" + book.bookId + "_" + String.format("%1$06d",pageNumber) + "." + book.imageExtension;
					else
						downloadedPath = book.sourcePath + "/thumbs/" + String.format("%1$06d",pageNumber) + "." + book.thumbExtension;
					
					(new File(downloadedPath)).delete();
					boolean ok = f.renameTo(new File(downloadedPath));
					if(ok)
						ret = 1;
					else
						f.delete();
				}
			} catch(Exception e) {
				// Any failure returns 0, except -2 when free space has dropped under the same 10
				// MB limit.
				DebugLog.error(e.getLocalizedMessage());
				if(getAvailableSpace() < 10*1024*1024)
					ret = -2;
				
				f.delete();
			} finally {
				// Runs on success too, closing whatever was opened; errors while closing are only
				// logged.
				try{
					if(con != null)
						con.disconnect();
					if(is != null)			
						is.close(); 
					if(bos != null)
						bos.close();
				} catch(Exception e) {
			 		DebugLog.error(e.getLocalizedMessage());	 
				}
			}
		}

		return ret;
	}
	
	// Returns 0 on success, -1 when a document is already open and 1 when opening failed.
	public int open(Context context, BookItem book)
	{
		int error = 0;
		
		if(pdfDocument.a()) {
			error = -1;
		}else {
			String path = book.directory + "/" + book.fileName + "." + book.extension;			
			cancelled = false;

			// key must be set through setKey beforehand, since its current value is passed here.
			Global.b("");
			Global.a(key);

			pdfDocument.a(path, "", "");
			pdfDocument.a(path, "", book.tag);

			if(!pdfDocument.a())
				error =  1;
			else {
				this.book = book;

				this.book.totalPage = pdfDocument.c();
				// Page sizes start empty; getPageSize fills each slot on first use.
				pageSizes = new ArrayList();
				for(int kk=0; kk<this.book.totalPage; kk++)
					pageSizes.add(kk,null);

				// paint is used by every drawBitmap in spreads and zooms, so those need open to
				// have succeeded first.
				paint = new Paint();
				paint.setFilterBitmap(false);   
				paint.setAntiAlias(false);
				paint.setDither(true);	
			}
		}

		return error;
	}
	
	protected Bitmap getPageImage(int pageNumber, float width, float height)
	{
		Bitmap bitmap = null;
		if(cancelled)
			return null;
		
		// Pages outside 1..totalPage, for example the slot past the last page in a spread, become
		// a plain bitmap of the requested size in the background colour so the spread still fills.
		if( (pageNumber >= 1) && (pageNumber <= book.totalPage) )
		{ 
			// The book's margins are read as left, top, right and bottom fractions, so marginW and
			// marginH act as right and bottom edges.
			bitmap =renderPage(pageNumber, width, height, new RectF(book.marginX,book.marginY,book.marginW,book.marginH), false);
		}else
		{
			int bitmapWidth = (int) width;
			int bitmapHeight = (int) height;
			try {
				bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
			}catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError", "getPageImageSub:createBitmap");
				return null;
			}
			bitmap.eraseColor(settings.backgroundColor);
		}
		return bitmap;
	}
	
	/**
	 * Returns a bitmap no larger than width by height that holds the page's margin area at its own
	 * aspect ratio; with force false, the page is first fitted into the middle page's size.
	 */
	public Bitmap renderPage(int pageNumber, float width, float height, RectF margin, boolean force)
	{
		if(cancelled)
			return null;
		
		float pageWidth = getPageSize(pageNumber).x;
		float pageHeight = getPageSize(pageNumber).y;
		float zeroX = 0.0f;
		float zeroY = 0.0f;
		float zoom = 1;

		// Fit the page into the size of the center page, centered along the shorter side
		if(!force) {
			float centerWidth = getPageSize(getCenterPage()).x;
			float centerHeight = getPageSize(getCenterPage()).y;

			// Example: a 600x800 page with a 500x1000 center page gives rates 0.75 and 0.5, so
			// zoom is 500/600, the scaled height is about 667 and zeroY is about 167, which
			// centres it vertically.
			float contentRate = pageWidth / pageHeight;
			float centerRate = centerWidth / centerHeight;
			boolean _width = (contentRate > centerRate);
	
			if(_width)
			{
				zoom = centerWidth / pageWidth;
				
				float contentHeight = centerHeight - pageHeight * zoom;
				zeroY = contentHeight / 2;
			} else
			{
				zoom = centerHeight / pageHeight;
				
				float contentWidth = centerWidth - pageWidth * zoom;
				zeroX = contentWidth / 2;
			}

			// From here the page counts as having the center page's size, so every page of the
			// book renders at the same aspect ratio.
			pageWidth = centerWidth;
			pageHeight = centerHeight;
		}

		// A null margin means the whole page, fractions 0,0 to 1,1.
		if(margin == null)
			margin = new RectF(0,0,1,1);

		// Margins are fractions of the page, and right and bottom are edge positions, not widths.
		float contentLeft = pageWidth * margin.left;
		float contentTop = pageHeight * margin.top;
		float contentRight = pageWidth * margin.right;
		float contentBottom = pageHeight * margin.bottom;

		float contentRate = (contentRight - contentLeft) / (contentBottom - contentTop);
		float bitmapRate = width / height;

		// The content is fitted inside width by height: continuing the example with full margins,
		// content of 500x1000 and a 250x250 request give scale 0.25 and a 125x250 bitmap.
		float scale;
		if(contentRate > bitmapRate)
			scale = width / (contentRight - contentLeft);
		else
			scale = height / (contentBottom - contentTop);

		int bitmapWidth = (int) ((contentRight - contentLeft)*scale);
		int bitmapHeight = (int) ((contentBottom - contentTop)*scale);

		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e) {
			DebugLog.log("OutOfMemoryError", "getPageImageInSize:createBitmap");
			return null;
		}
		// Filled white first, so areas the page does not cover, such as the centering gaps, show
		// as white.
		bitmap.eraseColor(Color.WHITE);
		
		synchronized(pdfDocument) {			
			Page page = pdfDocument.a(pageNumber - 1);
			page.a();

			// totalZoom combines the fit-to-center zoom with the bitmap scale; the horizontal
			// offset is the centering gap minus the left margin, and the vertical one comes from
			// the bitmap height, the scaled page height, the gap and the top margin, all in bitmap
			// pixels.
			float totalZoom = zoom * scale;
			page.a(bitmap
					, totalZoom, 0, 0, totalZoom
					, (zeroX - contentLeft)*scale, (contentBottom-contentTop)*scale - getPageSize(pageNumber).y*totalZoom - scale*(zeroY - contentTop)
			);

			page.b();
		}
		return bitmap;
	}

	/**
	 * Renders the part of the spread, scaled by zoom, that lies inside rect. The bitmap is one
	 * pixel smaller than rect on each side. Returns null if rect is under 2px either way or a
	 * needed page fails.
	 */
	protected Bitmap getZoomImage(int centerPageNumber, float zoom, RectF rect)
	{
        Bitmap bitmapAll;
        if((rect != null)&&((int)rect.width() >= 2)&&((int)rect.height() >= 2))
        {
	     	// Pages are laid out in spread coordinates: the left page spans 0 to pageWidth*zoom
	     	// and the right page the next equal width, while rect picks a window in that space.
	     	int drawPageNumber = settings.toPageIndex(centerPageNumber);

			float pageWidth = settings.pageWidth  / settings.pagesPerSpread;
			float pageHeight = settings.pageHeight;
			
	     	int _bitmapWidth = (int) rect.width() - 1;
	     	int _bitmapHeight = (int) rect.height() - 1;
	     	try {
	     		bitmapAll = Bitmap.createBitmap(_bitmapWidth, _bitmapHeight, Bitmap.Config.RGB_565);
	     	}catch (OutOfMemoryError e) {
	     		DebugLog.log("OutOfMemoryError", "getZoomImage:createBitmap");
	     		return null;
	     	}
	     	
	     	Canvas canvas = new Canvas(bitmapAll);

	     	float pageWidth2 = 0;
	     	RectF clipRect = new RectF();

	     	RectF rectPageLeft = new RectF(0, 0, pageWidth * zoom, pageHeight * zoom);
	     	
	     	int rightPageIndex, leftPageIndex;
	     	// With direction 1 and more than one page per spread the order flips, putting the
	     	// higher index on the left.
	     	if(settings.direction == 1 && settings.pagesPerSpread > 1)
	     	{
	     		leftPageIndex = drawPageNumber + 1;
	     		rightPageIndex = drawPageNumber + 0;
	     	}else
	     	{
	     		leftPageIndex = drawPageNumber + 0;
	     		rightPageIndex = drawPageNumber + 1;
	     	}
	     
	     	// Each page is rendered only for the part of rect it overlaps, and a page that fails
	     	// makes the whole result null.
	     	boolean intersect = clipRect.setIntersect(rectPageLeft, rect);
	     	if(intersect)
	     	{
	     		Bitmap bitmapLeft = getZoomImageSub(leftPageIndex, rectPageLeft, clipRect, rectPageLeft.left);
	     		if(bitmapLeft != null)
	     		{
	     			// The right piece is drawn just after the left one; if rect misses the left
	     			// page, pageWidth2 stays 0 and the right piece starts at x 0.
	     			pageWidth2 = bitmapLeft.getWidth();
	     			canvas.drawBitmap(bitmapLeft, 0, 0, paint);
	     		
		     	}else
		     	{
		     		return null;
		     	}
	     	}

	     	if(settings.pagesPerSpread > 1)
	     	{
	     		// Example: pageWidth 400 and zoom 2 with rect x 600..1000 give a left piece
	     		// 600..800 and a right piece 800..1000 drawn at x 200.
	     		RectF rectPageRight = new RectF(pageWidth * zoom, 0, pageWidth * zoom * 2, pageHeight * zoom);

	     		intersect = clipRect.setIntersect(rectPageRight, rect);
	     		if(intersect)
	     		{
	     			Bitmap bitmapRight = getZoomImageSub(rightPageIndex, rectPageRight, clipRect, rectPageRight.left);
 		    		if(bitmapRight != null)
 		    		{
 		     			canvas.drawBitmap(bitmapRight, pageWidth2, 0, paint);			     		

 		     		}else
 		     		{
 		     			return null;
 		     		}
	     		}
	     	}
        }else
         	bitmapAll = null;

	    return bitmapAll;
	}
	
	/**
	 * Renders only the part of one page inside targetRect, which is in spread coordinates, with
	 * pageRect as the page's zoomed bounds and targetRectX as its left edge.
	 */
	protected Bitmap getZoomImageSub(int pageNumber, RectF pageRect, RectF targetRect, float targetRectX)
	{
        Bitmap bitmap;
		
	    // Pieces less than one pixel wide or high give null.
	    if((int)targetRect.width() * (int)targetRect.height() > 0)
	    {
	        if( (pageNumber >= 1) && (pageNumber <= book.totalPage) )
	        {   

		     	RectF origWrapRect = new RectF(book.marginX, book.marginY, book.marginW, book.marginH);
		     	
	    	 	// The clip is mapped into the book's margin fractions: with margins 0,0,1,1, an
	    	 	// 800-wide page at x 0 and a clip from 600 to 800, left becomes 0.75 and right 1;
	    	 	// the vertical terms use no offset because pages start at y 0.
	    	 	float wrapRectLeft = origWrapRect.left + (origWrapRect.right - origWrapRect.left) * ((targetRect.left - targetRectX) / pageRect.width());
	    	 	float wrapRectTop = origWrapRect.top + (origWrapRect.bottom - origWrapRect.top) * (targetRect.top / pageRect.height());
	    	 	float wrapRectRight = origWrapRect.right - ((origWrapRect.right - origWrapRect.left)) * (1 - (targetRect.right - targetRectX) / pageRect.width());
	    	 	float wrapRectBottom = origWrapRect.bottom - ((origWrapRect.bottom - origWrapRect.top)) * (1 - (targetRect.bottom) / pageRect.height());

	    	 	RectF wrapRect = new RectF(wrapRectLeft, wrapRectTop, wrapRectRight, wrapRectBottom);

		     	// force false applies the same center-page fit that getPageImage uses.
		     	bitmap =  renderPage(pageNumber, targetRect.width(), targetRect.height(), wrapRect, false);
		    }
	        else
	        {
	        	try{

			    	bitmap = Bitmap.createBitmap((int)targetRect.width(), (int)targetRect.height(), Bitmap.Config.ARGB_8888);
		     	}catch (OutOfMemoryError e) {
		     		DebugLog.log("OutOfMemoryError", "getZoomImageSub:createBitmap");
		     		return null;
		     	}
		     	bitmap.eraseColor(settings.backgroundColor);
	        }
	    }else
	    {
	    	bitmap = null;
	    }
	   
	    return bitmap;
	}
	
	public PointF getPageSize(int pageNumber) {
		// Needs open to have succeeded, since pageSizes is created there; pageNumber is 1-based.
		// The first lookup reads the page under the document lock and caches two values as x and
		// y, which renderPage uses as width and height.
		if(pageSizes.get(pageNumber-1) == null) {
			synchronized(pdfDocument) {
				Page page = pdfDocument.a(pageNumber - 1);
				page.a();
				pageSizes.set(pageNumber-1, new PointF((float) page.c(), (float) page.d()));
				page.b();
			}
		}

		return (PointF)pageSizes.get(pageNumber-1);
	}
	
	public String getPageText(int page) {
		return null;
	}
	
	public void close() {
		// Acts on the shared static document, so it affects every renderer instance.
		pdfDocument.b();
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSettings(DocumentMainView settings) {
		this.settings = settings;
	}

	public int getCenterPage() {
		// The middle page, 1-based: 7 pages give 3+1 = 4, and 8 pages give 5.
		int ret = (int)Math.floor(book.totalPage / 2) + 1;
		
		return ret;
	}

	protected Bitmap getPageSpread(int pageNumber)
	{
		Bitmap bitmap;
		// Skipped when the integer product of width and height is not positive, for example before
		// the view has a size.
		if((int)settings.pageWidth * (int)settings.pageHeight <= 0)
		{
			bitmap = null;
		} else 
		{
			int drawPageNumber = settings.toPageIndex(pageNumber);
			
			// Each page gets an equal share of the spread width; with two pages per spread, the
			// right one is drawn at x = _pageWidth.
			float _pageWidth  = settings.pageWidth  / settings.pagesPerSpread;	
			
			int _bitmapWidth = (int) settings.pageWidth;
			int _bitmapHeight = (int) settings.pageHeight;
	
			DebugLog.log("DocImage", "LoadPage=" + drawPageNumber + " " + _bitmapWidth + ", " + _bitmapHeight);
	
			try {
				bitmap = Bitmap.createBitmap(_bitmapWidth, _bitmapHeight, Bitmap.Config.RGB_565);
			}catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError", "getPageImage:createBitmap");
				return null;
			}
			bitmap.eraseColor(Color.WHITE);
	
			Canvas canvas = new Canvas(bitmap);
		
			int leftPageIndex = 0;
			int rightPageIndex = 0;
			if(settings.direction == 1 && settings.pagesPerSpread > 1)
			{
				leftPageIndex = drawPageNumber + 1;
				rightPageIndex = drawPageNumber + 0;
			}else
			{
				leftPageIndex = drawPageNumber + 0;
				rightPageIndex = drawPageNumber + 1;
			}
		
			// If either page returns null, for example after cancel or out of memory, the whole
			// spread is null rather than partly drawn.
			Bitmap bitmapLeft = getPageImage(leftPageIndex, _pageWidth, settings.pageHeight);
			if(bitmapLeft != null)
			{
				canvas.drawBitmap(bitmapLeft, 0, 0, paint);
				
				if(settings.pagesPerSpread > 1)
				{
					Bitmap bitmapRight = getPageImage(rightPageIndex, _pageWidth, settings.pageHeight);
					if(bitmapRight == null)
					{
						return null;
					}
					else
		     		{
		     			canvas.drawBitmap(bitmapRight, (_pageWidth), 0, paint);
		     		}
		     		
				}
			}else
			{
				return null;
			}
		}

		return bitmap;
	}
	
	/**
	 * The base class reports false here and returns no text or links; the subclasses that create
	 * returns can override these.
	 */
	public boolean isAvailable() {
		return false;
	}
	
	public ArrayList getPageLinks(int pageNumber) {	
		return null;
	}
}
