/*
 * Serves book pages stored as one image file per page in the book's image cache, fetching a
 * missing file through downloadPage before use. open gives pageSizes one null slot per page and
 * takes the sheet box from the center page, so it must succeed before renderPage, which
 * letterboxes each image into that box. getPageSize reads only a file's header and caches the size
 * per 1-based page. renderPage and getPageSize build the same cache path. Decoding is downsampled
 * above about 3 megapixels, and a decode that runs out of memory is retried once at 16 bits per
 * pixel.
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
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageDocument extends PageRenderer {

    /**
     * Returns null for a missing file; otherwise returns Options holding the image's pixel size
     * and the sample size that the later full decode should use.
     */
    private BitmapFactory.Options decodeBounds(File fi){
        if(!fi.exists()) {
            return null;
        }
        BitmapFactory.Options op = null;
        try {
            FileInputStream fis = new FileInputStream(fi);
            op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            // Only the header is read here because inJustDecodeBounds is set, so the stream is
            // closed and the file is read again by path for the real decode.
            BitmapFactory.decodeStream(fis, new Rect(0,0,0,0),op);
            fis.close();
            // 3M画素以上は出来るだけ縮小する
            int scale = op.outWidth * op.outHeight > 1024 * 1024 * 3 ? (int)(Math.sqrt(op.outWidth * op.outHeight / (1024 * 1024 * 3.0)) + 1.0) : 1;
            // Example of the sample size computed above: 4000 x 3000 = 12,000,000 pixels exceeds
            // 3,145,728, and sqrt(12,000,000 / 3,145,728) ≈ 1.95 plus 1 truncates to 2, so the
            // file decodes at about 2000 x 1500. At or below the limit the size stays 1. Clearing
            // the flag lets the same Options drive a pixel decode.
            op.inJustDecodeBounds = false;
            op.inSampleSize = scale;
        } catch (IOException e) {
        }
        return op;
    }

    /**
     * Decodes a page file at the sample size from decodeBounds and returns null when the file is
     * missing, can't be decoded, or has no width or height.
     */
    private Bitmap	loadImageFile(File fi)
	{
		if(!fi.exists()) return null;
		
		Bitmap bmp = null;
		BitmapFactory.Options op = decodeBounds(fi);
		try {
			bmp  = BitmapFactory.decodeFile(fi.getAbsolutePath(), op);
			if(bmp  == null) fi.delete(); // 読み込めないファイルは削除する
		} catch(OutOfMemoryError e) {
            DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => GC");
            System.gc();
            try {
            	op.inPreferredConfig = Bitmap.Config.RGB_565;
            	op.inTempStorage = new byte[16 * 1024];
            	bmp  = BitmapFactory.decodeFile(fi.getAbsolutePath(), op);
            } catch(OutOfMemoryError err) {
            	DebugLog.log("OutOfMemoryError", "loadImageFile:decodeFile => Failed");
         	   	return null;
            }
 		}

		if(bmp != null) {
			if(bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
				bmp = null;
			}
		}
		return bmp;
	}


	/**
	 * Outside this class page indices are 1-based, and page n uses slot n - 1. Every slot starts
	 * null so that getPageSize decodes on first use. Returns 0 when the sheet size is set, and 1
	 * when the center page can be neither found nor downloaded.
	 */
	@Override
	public int open(Context context, BookItem item)
    {
        this.cancelled = false;
        this.book = item;
        pageSizes = new ArrayList<PointF>();
        for(int i = 0; i < this.book.totalPage; i++)
        {
            pageSizes.add(i, null);
        }

        // Filtering is on because drawBitmap in renderPage always draws through a scaling matrix.
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(false);
        paint.setDither(true);

        // The sheet of a book read page by page is the center page's box (sheetWidth x
        // sheetHeight, read by renderPage and DocumentMainView); without that page it can't open.
        int center = getCenterPage();
        // getPageSize gives null while the page isn't in the cache
        PointF sheet = getPageSize(center);
        // downloadPage returning 1 is the only result treated as success, here and in renderPage.
        if(sheet == null && downloadPage(center, 0) == 1) sheet = getPageSize(center);
        if(sheet == null) return 1;
        book.sheetWidth = (int) sheet.x;
        book.sheetHeight = (int) sheet.y;
        return 0;
    }

	/**
	 * Returns a bitmap no larger than width x height showing the pageClipRect part of the page. It
	 * returns null when cancelled, or when the file can't be fetched, decoded or given a bitmap.
	 */
	@Override
    public Bitmap renderPage(int pageIndex,
			float width, 
			float height,
			RectF pageClipRect,
			boolean ignoreImage) 
	{
		if(this.cancelled)
        {
            return null;
        }
        
        // Example: page 12 with extension jpg resolves to imageCachePath/bookId_000012.jpg.
        String  imgPath = book.imageCachePath + "/" + book.bookId + "_" + String.format("%1$06d", pageIndex) + "." + book.imageExtension;
        File	file = new File(imgPath);
        
        // 存在しなければダウンロードする
        if(!file.exists()) {
        	if(downloadPage(pageIndex, 0) != 1) return null;
        }

        Bitmap sourceImgBmp = loadImageFile(file);
        if(sourceImgBmp == null) return null;

    	// pagesize, scale, transX, transY
        float pageWidth = sourceImgBmp.getWidth();
        float pageHeight = sourceImgBmp.getHeight();
        float scale, transX, transY;
        float oriImgWidth, oriImgHeight;
        float oriViewWidth, oriViewHeight;

        // ignoreImage draws the image at its own size, with no fitting to the sheet.
        if(ignoreImage)
        {
            scale = 1.0f;
            transX = 0;
            transY = 0;
            oriImgWidth = pageWidth;
            oriImgHeight = pageHeight;
            oriViewWidth = pageWidth;
            oriViewHeight = pageHeight;
        }
        else
        {
            // Fits the image inside the sheet keeping its aspect ratio and centers it on the other
            // axis. Example: sheet 1000 x 1500 and image 1200 x 1500 give 0.8 > 0.667, so scale =
            // 1000 / 1200 ≈ 0.833, transX = 0 and transY = (1500 - 1250) / 2 = 125. The image box
            // then becomes the sheet box, so clip fractions are taken of the sheet.
            oriViewWidth = book.sheetWidth;
            oriViewHeight = book.sheetHeight;
            oriImgWidth = pageWidth;
            oriImgHeight = pageHeight;

            if(oriImgWidth / oriImgHeight > oriViewWidth / oriViewHeight)
            {
                scale = oriViewWidth / oriImgWidth;
                transX = 0;
                transY = (oriViewHeight - oriImgHeight * scale) / 2;
                oriImgHeight = oriViewHeight;
                oriImgWidth = oriViewWidth;
            }
            else
            {
                scale = oriViewHeight / oriImgHeight;
                transX = (oriViewWidth - oriImgWidth * scale) / 2;
                transY = 0;
                oriImgHeight = oriViewHeight;
                oriImgWidth = oriViewWidth;
            }
        }
        
        //page clip
        RectF srcRect;
        // Clip edges are fractions of the box, and null means the whole box, 0 to 1 on each axis.
        if(pageClipRect == null) {
        	srcRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        } else {
        	srcRect = pageClipRect;
        }
    	float clipLeft = oriImgWidth * srcRect.left;
        float clipTop = oriImgHeight * srcRect.top;
        float clipRight = oriImgWidth * srcRect.right;
        float clipBottom = oriImgHeight * srcRect.bottom;
        
        //Rescale
    	float rescale;
    	
        // Fits the clip to width x height along the tighter axis. Continuing the example with no
        // clip and a 500 x 600 target: 1000 / 1500 ≈ 0.667 is not above 500 / 600 ≈ 0.833, so
        // rescale = 600 / 1500 = 0.4 and the bitmap is 400 x 600.
        if( (clipRight - clipLeft) / (clipBottom - clipTop) > 
        	width/ height)
    	{
    		rescale = width / (clipRight - clipLeft);
    	} else {
    		rescale = height / (clipBottom - clipTop);
    	}

        // createBitmap
        int bitmapWidth = (int) ((clipRight - clipLeft) * rescale);
        int bitmapHeight = (int) ((clipBottom - clipTop) * rescale);
        Bitmap bitmap = null;
        try {
        	bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        } catch(OutOfMemoryError e) {
        	DebugLog.log("OutOfMemoryError", "getPageImageInSize:createBitmap");
        	return null;
        }
        // White fills the letterbox margins that the image doesn't cover.
        bitmap.eraseColor(Color.WHITE);

        // render
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // The image is scaled by both factors and shifted so that the clip's top-left corner lands
        // at the origin. In the example Pscale ≈ 0.333 and the shift is (0, 0.4 * 125 = 50).
        float Pscale = rescale * scale;
        matrix.postScale(Pscale, Pscale);
        matrix.postTranslate((transX - clipLeft) * rescale, rescale * (transY - clipTop));
        canvas.drawBitmap(sourceImgBmp, matrix, paint);

        return bitmap;
    }
	
	/**
	 * Returns the downsampled size of a page's image, or null while its file isn't in the cache. A
	 * size once found is kept in pageSizes, so each header is read at most once.
	 */
	@Override
    public PointF getPageSize(int pageIndex) 
	{
        if(pageSizes.get(pageIndex - 1) == null)
        {
    		String	imgPath = book.imageCachePath + "/" + book.bookId + "_" + String.format("%1$06d", pageIndex) + "." + book.imageExtension;
    		File	file = new File(imgPath);
    		// 存在しなければ描画できない
    		if(!file.exists()) return null;

            BitmapFactory.Options info = decodeBounds(file);
            if(info != null) {
            	// Dividing by inSampleSize gives the size the decode in loadImageFile targets. For
            	// example, 4000 x 3000 with size 2 gives 2000 x 1500, and integer division drops
            	// any remainder.
            	pageSizes.set(pageIndex - 1, new PointF(info.outWidth / info.inSampleSize, info.outHeight / info.inSampleSize));
            }

        }
        return (PointF) pageSizes.get(pageIndex - 1) ;
	}

	@Override
	public void close() {
	}

}
