/*
 * Presents a PDF file as book pages through the com.radaee.pdf library. open loads the file and
 * sizes a per-page cache, after which the other methods render page bitmaps, return page text,
 * list link areas and write an outline index. Page numbers are 1-based here and reach the library
 * minus one. renderPage, getPageSize, getPageText, isAvailable and getPageLinks call the library
 * only inside synchronized(document), so those calls from different threads don't overlap.
 * renderPage uses the same letterbox and clip arithmetic as ImageDocument, with the center page's
 * size as the sheet box.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SplitPdfDocument extends PageRenderer{
    /**
     * Also serves as the lock object for the library calls in the rendering and query methods.
     */
    private Document	document = new Document();
	/**
	 * Starting depth passed to writeOutline by isAvailable.
	 */
	private int			depthLevel;

	//プロパティリスト取得
	private void writeOutline(com.radaee.pdf.a outline, int depth, OutputStream  file) throws IOException
	{
		String		prefix		= "\t";
		for (int i = 0; i < depth; i++) 
		{
			prefix += "\t";
		}
		String		tag ="";
    	tag = prefix + "<key>Kids</key>";
		writeLine(file, tag);
    	tag = prefix + "<array>";
		writeLine(file, tag);

		// 兄弟要素を順にたどる
		while (outline != null)
		{
	    	String	title = escapeXml(outline.a());
	    	int 	pageNumber = outline.d() + 1;

			writeLine(file, prefix + "\t<dict>");
			writeLine(file, prefix + "\t\t<key>depth</key>");
			writeLine(file, prefix + "\t\t<integer>" + depth + "</integer>");
			writeLine(file, prefix + "\t\t<key>pageNumber</key>");
			writeLine(file, prefix + "\t\t<integer>" + pageNumber + "</integer>");
			writeLine(file, prefix + "\t\t<key>title</key>");
			writeLine(file, prefix + "\t\t<string>" + title + "</string>");
			
	        com.radaee.pdf.a child = outline.c();
	        if (child != null)
	        {
           		writeOutline(child, depth + 1, file);
	        }

			writeLine(file, prefix + "\t</dict>");

	        outline = outline.b();
		}
		writeLine(file, prefix + "</array>");
	}

	/**
	 * Appends a newline; getBytes() encodes with the platform default charset.
	 */
	private void writeLine(OutputStream stream, String text) throws IOException
	{
		stream.write((text + "\n").getBytes());
	}

	/**
	 * Replaces the five XML special characters with entities, so a title like A&B<1> becomes
	 * A&amp;B&lt;1&gt;.
	 */
	private String escapeXml(String str){
		StringBuilder builder = new StringBuilder();
 		for(int i = 0; i < str.length(); i++){
 			char c = str.charAt(i);
 			switch(c){
 			case '<':
 				builder.append("&lt;");
 				break;
 			case '>':
  				builder.append("&gt;");
 				break;
 			case '&':
				builder.append("&amp;");
				break;
 			case '"':
				builder.append("&quot;");
				break;
 			case '\'':
				builder.append("&apos;");
				break;
 			default:
 				// Anything above 0x7e becomes a decimal character reference, so 'é' (233) becomes
 				// "&#233;", and a surrogate pair one reference to its code point. This keeps titles
 				// ASCII whatever charset writeLine encodes with.
 				if (c > 0x7e){
 					int cp = str.codePointAt(i);
 					i += Character.charCount(cp) - 1;
 	 				String s = "&#" + cp + ";";
 					builder.append(s);
 	 			}else builder.append(c);
 			}
 		}
 		return builder.toString();
 	}

	/**
	 * Return codes: -1 if document.a() is already true before loading; 2 if loading fails both
	 * without and with item.tag as the second argument; 1 if document.a() is false after loading;
	 * 0 on success. context must be an Activity, or the cast for Global.a throws
	 * ClassCastException.
	 */
	@Override
	public int open(Context context, BookItem item)
    {
        if(document.a())
        {
            return -1;
        }

        String path = item.directory + "/" + item.fileName + "." + item.extension;

        this.cancelled = false;

        Global.a((Activity)context, key + "/cmaps", key + "/umaps", key + "/rdf013");
        
    	if(document.a(path, "") == -1) {
    		// パスワードなしで開けなければパスワード付きで再試行する
    		if(document.a(path, item.tag) == -1) {
    			return 2;
    		}
    	}

    	if(!document.a()) {
    		return 1;
    	}

    	// book and totalPage are set only on this success path, so an early return leaves book
    	// unset.
    	book = item;
        book.totalPage = document.c();
        // One null slot per page, filled by getPageSize on first request.
        pageSizes = new ArrayList<PointF>();
        for(int i = 0; i < book.totalPage; i++)
        {
            pageSizes.add(i, null);
        }

        paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setAntiAlias(false);
        paint.setDither(true);
    	
    	return 0;
	}

	/**
	 * Returns a white-backed ARGB_8888 bitmap of the clip fitted to width x height for the 1-based
	 * pageIndex. It returns null if cancelled or if the allocation runs out of memory.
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

		// pagesize, scale, transX, transY
        float pageWidth = getPageSize(pageIndex).x;
        float pageHeight = getPageSize(pageIndex).y;
        float scale, transX, transY;
        float oriImgWidth, oriImgHeight;
        float oriViewWidth, oriViewHeight;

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
            // The sheet box is the center page's own size, so pages shaped like it fill the box
            // and others are letterboxed. Example: center 600 x 800 and page 800 x 600 give 1.333
            // > 0.75, so scale = 0.75 and transY = (800 - 450) / 2 = 175.
            oriViewWidth = getPageSize(getCenterPage()).x;
            oriViewHeight = getPageSize(getCenterPage()).y;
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
    	
        // Fits the clip into the requested size along the tighter axis, the same way as
        // ImageDocument.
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
        	bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError e) {
        	DebugLog.log("OutOfMemoryError", "getPageImageInSize:createBitmap");
        	return null;
        }
        bitmap.eraseColor(Color.WHITE);

        // render
        synchronized(document)
        {
            Page page = document.a(pageIndex - 1);
            // The x terms equal those of ImageDocument's postScale and postTranslate. The y factor
            // is negated and pageHeight * scale * rescale is added to its offset, flipping the
            // vertical axis, because PDF page y grows upward from the bottom.
            Matrix matrix = new Matrix(scale * rescale, -scale * rescale,
            							rescale * transX - rescale * clipLeft,
            							pageHeight * scale * rescale + rescale * transY - rescale * clipTop);
            page.a(bitmap, matrix);
            matrix.a();
            page.a();
        } 

        return bitmap;
	}

	/**
	 * On first request for a 1-based page, builds its size from document.b and document.c with the
	 * 0-based index and caches it in pageSizes.
	 */
	@Override
	public PointF getPageSize(int pageIndex) 
	{
        if(pageSizes.get(pageIndex - 1) == null)
        {
            synchronized(document)
            {
                pageSizes.set(pageIndex - 1, new PointF(document.b(pageIndex - 1),
                        document.c(pageIndex - 1)));
            }
        }
        return (PointF) pageSizes.get(pageIndex - 1);
	}

	@Override
	public void close() 
	{
		document.b();
	}

	/**
	 * Returns null when cancelled. Otherwise returns the string page.a gives for the range 0 to
	 * page.c() - 1 of the 1-based page pageNo.
	 */
	@Override
    public String getPageText(int pageNo)
    {
        if(this.cancelled)
        {
            return null;
        }

    	String pageLabel = "";
        synchronized(document)
        {
	    	Page page = document.a(pageNo - 1);
	    	page.b();
	    	pageLabel = page.a(0, page.c() - 1);
	        page.a();
        }
        
        return pageLabel;
    }

	/**
	 * Writes an Apple plist index.xml of the outline into book.sourcePath and returns true only
	 * when this call wrote the file. It returns false when cancelled, when the file already
	 * exists, or when writing throws; in that last case it deletes the partial file.
	 */
	@Override
	public boolean isAvailable()
	{
        if (!this.cancelled)
        {
	    	DebugLog.log( "index start");
	        String  indexFullPath   = book.sourcePath + "/index.xml";
	        File    indexFile       = new File (indexFullPath);
	        if (!indexFile.exists()) {

	            OutputStream  file = null;
	    		try {
	                file = new FileOutputStream (indexFile);
	                
	    	        writeLine(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    	        writeLine(file, "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
	    	        writeLine(file, "<plist version=\"1.0\">");

	    	        synchronized(document) {
	    		        // With no outline the plist still gets a Kids key and an empty, unindented
	    		        // array, so the file keeps the same shape.
	    		        com.radaee.pdf.a root = document.d ();
	    		        if (root != null) {
	    		            depthLevel = 0;
	    		            writeOutline(root, depthLevel, file);
	    		        }
	    		        else {
	    		        	String	tag = "<key>Kids</key>";
	    					writeLine(file, tag);
	    					tag = "<array>";
	    					writeLine(file, tag);
	    					tag = "</array>";
	    					writeLine(file, tag);
	    		        }
	    	        }
    		        
	    	        writeLine(file, "</plist>");

		            file.flush ();
		            file.close ();
		    		
		            DebugLog.log( "index end");
	    			return (true);
	    		} catch (Exception ex) {
	    			// 書き込み失敗
	                if (file != null) {
	                	try {
	        	            file.flush ();
	        	            file.close ();	                		
	                	}
	                	catch (Exception e1) {
	        			}
	                }
	                indexFile.delete();
		    		DebugLog.error( ex.getLocalizedMessage());
	        	}
	        }
        }
        
        return false;
	}
	
	/**
	 * Returns TextHit entries for links whose a() is 2, whose rectangle has positive width and
	 * height, and that have either a target page or non-empty text.
	 */
	@Override
    public ArrayList getPageLinks(int pageIndex)
    {
    	PointF pageSize = getPageSize(pageIndex);
    	float tmp = 0;

        synchronized(document)
        {
        	Page page = document.a(pageIndex - 1);
        	page.b();
        	int linkCount = page.d();
        	ArrayList links = new ArrayList();
        	for(int i = 0; i < linkCount; i++)
        	{
        		com.radaee.pdf.b link = page.a(i);
        		if(link.a() == 2)
        		{
        			String text = link.d();
        			if(text == null) text = "";
        			int linkTo = link.c() + 1;
        			// A target c() + 1 outside 1..totalPage becomes -1.
        			if(linkTo <= 0 || linkTo > book.totalPage)
        				linkTo = -1;
        			float rect[] = link.b();
        			if((rect[2] - rect[0] > 0) && (rect[3] - rect[1] > 0) &&
        					((linkTo > 0) || (!text.equals("")))) {
        				TextHit textHit = new TextHit();
        				textHit.pageIndex = pageIndex;
        				// Scales coordinates so that the page's longer side spans 10000, and flips
        				// y to grow downward from the top. Example: page 600 x 800 and rect [60,
        				// 700, 300, 750] give tmp = 800 and then 750, 1250, 3750, 625, so bounds =
        				// Rect(750, 625, 3750, 1250). After the flip, rect[3] is the top edge.
        				if(pageSize.x > pageSize.y) {
        					tmp = pageSize.x;
        				} else {
        					tmp = pageSize.y;
        				}

        				rect[0] = rect[0] * 10000 / tmp;
        				rect[1] = (pageSize.y - rect[1]) * 10000 / tmp;
        				rect[2] = rect[2] * 10000 / tmp;
        				rect[3] = (pageSize.y - rect[3]) * 10000 / tmp;
        				textHit.bounds = new Rect((int)rect[0], (int)rect[3], (int)rect[2], (int)rect[1]);
        				// The link's target page, or -1 when there is none.
        				textHit.targetPage = linkTo;
        				textHit.text = text;
        				links.add(textHit);
        			}
        		}
        	}
        	page.a();

        	return links;
        }
    }
}
