/*
 * Shows a horizontal strip of pages on a drawing surface, where each page takes one slot of
 * slideWidth and is scaled by zoom. The viewport holds the strip's on-screen position: left and
 * top are offsets that go negative as the strip scrolls, and right and bottom follow from the
 * strip size. Scrolling, page turns and zooms all end in applyViewport, which stores the viewport,
 * recomputes the center page, refreshes the book and redraws. Animations are Runnables posted to
 * book.handler that step zoom and position, and cancelAnimations removes them. After any change to
 * zoom, updateScrollLimits must run before clamping, because clampX and clampY read scrollLimit.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BookView extends SurfaceView implements SurfaceHolder.Callback {
     
    private SurfaceHolder holder = null;
    protected DocumentMainView book;
    public float zoom;
    RectF viewport = new RectF();
    /**
     * Centering margins for the current zoom: x is the horizontal margin of a page narrower than
     * the view, and y is the vertical margin. Both are stale until updateScrollLimits runs after a
     * zoom change.
     */
    private PointF scrollLimit = new PointF();
    /**
     * Latch set once zoom exceeds 1, so that a highlight is still shown on the first viewport
     * change back at zoom 1, after which the latch clears.
     */
    private boolean wasZoomed;
    public boolean animating = false;
    /**
     * turnTask holds zoom animations and scrollTask holds fling, flip and stepped scrolls, so that
     * cancelAnimations can remove both.
     */
    Runnable turnTask;
    Runnable scrollTask;
    private Paint paint;
    
    public BookView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
        
        paint = new Paint();
        // No antialiasing or bitmap filtering, so scaled page bitmaps are drawn with nearest-pixel
        // sampling.
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
    }
    
    public void onSwipe(float xVelocity, float yVelocity)
    {
    	int currentPage = this.getCenterPage();
    	// At zoom 1, a swipe snaps to a page boundary. A rightward swipe goes back a page only if
    	// the center page is already dragged right of its rest offset, and otherwise snaps back to
    	// it; a leftward swipe works the same way in reverse. With no horizontal velocity, it
    	// snaps back only within viewWidth/8 of rest, for example 100 px on an 800 px view.
    	if (zoom == 1) {
    		if (xVelocity > 0) {
    			if (pageOffset(currentPage, zoom) < viewport.left) {
    				currentPage--;
    			}
    			goToPage(currentPage, 4);
    		} else if (xVelocity < 0) {
    			if (pageOffset(currentPage, zoom) > viewport.left) {
    				currentPage++;
    			}
    			goToPage(currentPage, 4);
    		} else {
    			if (Math.abs(pageOffset(currentPage, zoom) - viewport.left) < book.viewWidth/8) {
    				goToPage(currentPage, 2);
    			}
    		}
    	} else {
    		startFling(xVelocity, yVelocity);
    	}
    }
    
    
    /**
     * Temporarily swaps in zoom z so that clampX uses the limits for that zoom, then restores both
     * zoom and scrollLimit, which lets callers find a target position without changing what is
     * shown.
     */
    final float clampXAtZoom(float x, float z) {
		float oldZoom = zoom;			
		zoom = z;
		updateScrollLimits();

		float newX = clampX(x);
		
		zoom = oldZoom;
		updateScrollLimits();
		return newX;
	}
    
    private float clampX(float x) {
		// In free scroll, left may range from viewWidth minus the scaled strip width (the slots
		// minus one trailing gap) minus the margin, up to the margin. The lower bound is checked
		// first.
		if (book.freeScroll) {
			if (x < book.viewWidth - ((book.slideWidth * book.spreadCount) - book.pageGap*book.density) * zoom - scrollLimit.x)
				x = book.viewWidth - ((book.slideWidth * book.spreadCount) - book.pageGap*book.density) * zoom - scrollLimit.x;
			else if (x > scrollLimit.x)
				x = scrollLimit.x;
		} else {
			// Otherwise x is kept within the current page. If the scaled page is narrower than the
			// view, the lower bound passes offset and x ends at offset: pageWidth 600, zoom 1 and
			// viewWidth 800 give a bound of offset+200, which is then cut back to offset.
			float offset = pageOffset(book.currentPage, zoom);
			if (x < offset - ((book.pageWidth-0) * zoom) + book.viewWidth)
				x = offset - ((book.pageWidth-0) * zoom) + book.viewWidth;
			if (x > offset)
				x = offset;
		}
		return x;
	}
    
    final float clampYAtZoom(float y, float z) {
		float oldZoom       = zoom;			
		zoom         = z;
		updateScrollLimits();

		float newY = clampY(y);
		
		zoom         = oldZoom;			
		updateScrollLimits();
		return newY;
	}
    
    private float clampY(float y) {
		// Same scheme as free horizontal scroll, using slideHeight. The lower bound wins when both
		// limits are crossed.
		if (y < book.viewHeight - book.slideHeight * zoom - scrollLimit.y)
			y = book.viewHeight - book.slideHeight * zoom - scrollLimit.y;
		else if (y > scrollLimit.y)
			y = scrollLimit.y;
		return y;
	}
    
    private float horizontalMargin(float z) {
		// Centers a page narrower than the view: pageWidth 600, zoom 1 and viewWidth 800 give 100.
		// A page at or wider than the view gets 0.
		return book.pageWidth*z >= book.viewWidth ? 0 : ((book.viewWidth-book.pageWidth*z)/2);
	}
    
    /**
     * Maps the view's center into unscaled strip coordinates. Half a gap is added so that the page
     * boundary falls mid-gap. With left -1000, zoom 1, viewWidth 800, gap 20 and slideWidth 620,
     * pos is 1410 and the result is page 3. Unlike pageAt, the result is not clamped.
     */
    private int getCenterPage() {
		float x = book.viewWidth/2;
		float pos = ((-viewport.left + x)/zoom + (book.pageGap * book.density/2));
		return (int) (pos / book.slideWidth) + 1;
	}
    
    private float verticalMargin(float z) {
		float topMargin = (book.pageHeight*z >= book.viewHeight ? 0 : ((book.viewHeight-book.pageHeight*z)/2));
		// With controls always shown, the margin is raised to the title bar height. This also
		// happens when the page is taller than the view and the margin would be 0.
		if (book.alwaysShowControls && topMargin < book.titleBarHeight) {topMargin = book.titleBarHeight;}
		return topMargin;
	}
    
    /**
     * Every page shares one vertical margin, so the page number is unused.
     */
    float verticalMarginFor(int page, float z) {
		return verticalMargin(z);
	}
    
    /**
     * The viewport.left at which a page rests. With slideWidth 620, zoom 2, page 3 and a page
     * wider than the view, this is -2480.
     */
    float pageOffset(int page, float z) {
		return -((page-1) * book.slideWidth)*z + horizontalMargin(z);
	}
    
    private void applyViewport(float left, float top, float right, float bottom) {
		// If there is no book or the page source is cancelled, the viewport is left unchanged and
		// nothing redraws.
		if (book == null || book.pageSource == null || book.pageSource.cancelled) return;
		viewport.set(left, top, right, bottom);
		// Must follow viewport.set, because getCenterPage reads viewport.left.
		book.currentPage = getCenterPage();
		book.refresh();
		drawPages();
		
		if (zoom > 1) {wasZoomed = true;}
		
		if (book.showTitle && wasZoomed) {
			RectF curRect = visiblePageRect(book.currentPage);
			book.showHighlight(curRect);
			if (zoom == 1) {wasZoomed = false;}

		}
		
	}
    
    final void scrollToClamped(float x, float y, boolean clamp) {
		// clamp the new position to the screen area
		if (clamp) {
			x = clampX(x);
			y = clampY(y);
		}
		// right and bottom span the whole scaled strip, using the same extent formula as goToPage
		// and scrollByPoint.
		float right  = x + (book.slideWidth * book.spreadCount - book.pageGap*book.density) * zoom;
		float bottom = y + book.slideHeight * zoom;
		applyViewport(x, y, right, bottom);
	}
    
    private void startFling(float vx, float vy) {
		scrollTask = new FlingRunnable(this, vx, vy);
		animating = true;
		book.handler.post(scrollTask);
	}
    
    public void animateTo(float z, float x, float y, int steps) {
		turnTask = new PageTurnAnimation(this, steps, z, x, y);
		animating = true;
		book.handler.postDelayed(turnTask, 0);
	}
    
    public void zoomToFit(float x, float y, int steps) {
		// viewAR is the smaller aspect ratio divided by the larger, so it is at most 1. A value
		// above 0.9 means the shapes nearly match, and zoom 2 is used around the tapped point.
		// Otherwise the zoom makes the page fill the view: width when the view is relatively
		// wider, else height. For example, a 800x1280 view and a 600x600 page give 0.625, so the
		// zoom becomes 1280/600, centered horizontally.
		float aspectRatioView = ((float) book.viewWidth/ (float) book.viewHeight);
		float aspectRatioPage = ((float) book.pageWidth/ (float) book.pageHeight);
		
		float viewAR;
		if (aspectRatioView > aspectRatioPage) {
			viewAR = (aspectRatioPage/aspectRatioView);
		} else {
			viewAR = (aspectRatioView/aspectRatioPage);
		}
		if (viewAR > 0.9) {
			animateTo(2, x, y, steps);
		} else {
			if (aspectRatioView > aspectRatioPage) {
				animateTo((float) book.viewWidth/  book.pageWidth, book.viewWidth/2, y, steps);
			} else {
				animateTo((float) book.viewHeight/  book.pageHeight, book.viewWidth/2, y, steps);
			}
		}
	}
    
    /**
     * Only redraws; steps is ignored.
     */
    public void redrawFromTask(int steps) {
		drawPages();
	}
    
    /**
     * Converts a screen coordinate to strip-relative scaled coordinates by removing the viewport
     * origin.
     */
    private float toViewX(float x) { return x - viewport.left; }
    private float toViewY(float y) { return y - viewport.top;  }
    
    public void goToPage(int pageNumber, int steps) {
		// Any positive step count animates; zero or fewer jumps at once without clamping.
		if (steps > 0) {
			animateToPage(pageNumber, steps);
		} else {
			float x = pageOffset(pageNumber, zoom);
			// In direction 1 with a page wider than the view, the page's right edge is aligned to
			// the view's right edge instead of its left: 1200 px against 800 px moves x 400 px
			// further left.
			if (book.direction == 1 && book.pageWidth*zoom > book.viewWidth) {
				x -= (book.pageWidth*zoom - book.viewWidth);
			}
			float y = verticalMarginFor(pageNumber, zoom);
			float right  = x + (book.slideWidth * book.spreadCount - book.pageGap*book.density) * zoom;
			float bottom = y + book.slideHeight * zoom;
			applyViewport(x, y, right, bottom);
		}
	}
    
    private void animateToPage(int pageNumber, int steps) {
		float newX  = pageOffset(pageNumber, zoom);
		float diffX = newX - viewport.left;
		if (book.direction == 1 && book.pageWidth*zoom > book.viewWidth) {
			diffX -= (book.pageWidth*zoom - book.viewWidth);
		}
		float newY  = verticalMarginFor(pageNumber, zoom);
		float diffY = (newY - viewport.top);
		// The distance is split into equal per-step moves. Zoom mode is switched off until the
		// animation finishes.
		float stepX = diffX/steps;
		float stepY = diffY/steps;
		book.setZoomMode(false);
		scrollTask = new FlipRunnable(this, steps, stepX, stepY);
		animating = true;
		book.handler.post(scrollTask);   

	}
    
    public void turnPage(boolean isPageNext, int steps) {
		boolean lockHorizontal = true;
		
		float offsetX    = 0;
		float offsetY    = 0;
		// viewportX is the move that puts the current page's left edge at rest, and viewportX2 is
		// the move that aligns its right edge with the view. The Y pair does the same for top and
		// bottom.
		float viewportX  = Math.round(pageOffset(book.currentPage, zoom) - viewport.left);
		float viewportY  = Math.round(verticalMarginFor(book.currentPage, zoom) - viewport.top);
		float viewportX2 = Math.round(viewportX - (book.pageWidth  * zoom - book.viewWidth));
		float viewportY2 = Math.round(viewportY - (book.pageHeight * zoom - book.viewHeight));
		
		if (book.pageWidth  * zoom > book.viewWidth) {
			// The horizontal overflow is split into floor(1.1 × scaled width / view width) parts,
			// rounded up. Entering this branch implies a ratio above 1.1, so the divisor is at
			// least 1. For example, 2000 px against 800 px gives 1200/2, a jump of 600.
			double jump = Math.ceil( (book.pageWidth*zoom-book.viewWidth) / Math.floor(book.pageWidth*zoom*1.1/book.viewWidth));
			if (isPageNext) {
				if (viewportX2 < 0) {
					offsetX = -(float)jump;
					if (offsetX < viewportX2) {offsetX = viewportX2;}
					lockHorizontal = false;
				} else {
					offsetX = viewportX;
				}
			} else {
				if (viewportX > 0) {
					offsetX = (float)jump;
					if (offsetX > viewportX) {offsetX = viewportX;}
					lockHorizontal = false;
				} else {
					offsetX = viewportX2;
				}
			}
		}
		
		// In direction 1 the vertical pass runs opposite to the request. The flag is flipped back
		// before the page move.
		if (book.direction == 1) {isPageNext = !isPageNext;}
		
		// The vertical strip is stepped only when no horizontal step was taken.
		if (lockHorizontal && book.pageHeight * zoom > book.viewHeight) {
			double jump = Math.ceil( (book.pageHeight*zoom-book.viewHeight) / Math.floor(book.pageHeight*zoom*1.1/book.viewHeight));
			if (isPageNext) {
				if (viewportY2 < 0) {
					offsetY = -(float)jump;
					if (offsetY < viewportY2) {offsetY = viewportY2;}
					lockHorizontal = false;
				}				
			} else {
				if (viewportY > 0) {
					offsetY = (float)jump;
					if (offsetY > viewportY) {offsetY = viewportY;}
					lockHorizontal = false;
				}
			}				
		} 			
		// Still locked means the page edge is reached, so the move goes to the next or previous
		// slot. This returns without animating at the first or last page.
		if (lockHorizontal) {
			if (book.direction == 1) {isPageNext = !isPageNext;}
			
			if (isPageNext) {
				if (book.currentPage >= book.spreadCount) return;
				offsetX = viewportX - (book.slideWidth * zoom);
				
			} else {
				if (book.currentPage <= 1) return;
				if (book.pageWidth * zoom > book.viewWidth)
					offsetX = viewportX2 + (book.slideWidth * zoom);
				else 
					offsetX = viewportX + (book.slideWidth * zoom);
			}
			// Moving backward in reading direction lands on the bottom of a tall page, and moving
			// forward lands on its top.
			if (book.direction == 1 ? isPageNext : !isPageNext) {
				if (book.pageHeight * zoom > book.viewHeight)
					offsetY = viewportY2;
				else
					offsetY = 0;
			} else {
				offsetY = viewportY;
			}
			// Whole-page moves use twice the steps.
			steps = steps * 2;
		}
		float stepX = offsetX/steps;
		float stepY = offsetY/steps;
		book.setZoomMode(false);
		scrollTask = new ScrollSteps(this, steps, stepX, stepY);
		animating = true;
		book.handler.post(scrollTask);
	}
    
    public PointF scrollByPoint(float xDiff, float yDiff, boolean clamp) {
		float x = viewport.left + xDiff;
		float y = viewport.top + yDiff;
		
		// clamp the new position to the screen area
		if (clamp) {
			x = clampX(x);
			y = clampY(y);
		}
		float right  = x + (book.slideWidth * book.spreadCount - book.pageGap*book.density) * zoom;
		float bottom = y + book.slideHeight * zoom;
		// The offset actually applied after clamping. It is computed before applyViewport
		// overwrites viewport: asking for 50 when the clamp allows 20 returns 20.
		PointF currentOffset = new PointF(x - viewport.left, y - viewport.top);
		applyViewport(x, y, right, bottom);
		
		return currentOffset;
	}
    
    public void updateScrollLimits() {
		scrollLimit.x = horizontalMargin(zoom);
		scrollLimit.y = verticalMargin(zoom);
	}
    
    /**
     * Same mapping as getCenterPage, but for any screen point and clamped to 1..spreadCount.
     */
    public int pageAt(float x, float y) {
		int pageNumber = (int) (((-viewport.left + x)/zoom + (book.pageGap * book.density/2)) / book.slideWidth) + 1;
		if (pageNumber < 1) {pageNumber = 1;}
		if (pageNumber > book.spreadCount) {pageNumber = book.spreadCount;}
		return pageNumber;
	}
    
    public void zoomToPage(int pageNumber) {
		turnTask = new ZoomAnimation(this, pageNumber);
		animating = true;
		book.handler.post(turnTask);
	}
    
    public boolean cancelAnimations() {
		// Reports whether any task was pending before clearing. Both references are nulled, so
		// finished tasks and cancelled ones look alike afterwards.
		boolean wasAnimating = (scrollTask != null || turnTask != null);
		book.handler.removeCallbacks(scrollTask);
		book.handler.removeCallbacks(turnTask);
		scrollTask = null;
		turnTask = null;
		animating = false;
		return wasAnimating;
	}
    
    public RectF pageRect(int pageNumber) {
		RectF r = new RectF();
		// Screen rectangle of a page. The centering margin is already included in viewport.left
		// through pageOffset, so only the slot offset is added here.
		r.left   = viewport.left + (pageNumber-1) * book.slideWidth * zoom;
		r.top    = viewport.top;
		r.right  = r.left + book.pageWidth * zoom;
		r.bottom = r.top  + book.pageHeight * zoom;
		return r;
	}
    
    public RectF visiblePageRect(int pageNumber) {
		float  pageX  = pageOffset(pageNumber, zoom);
		float  pageY  = verticalMarginFor(pageNumber, zoom);
		// The screen and the page are both expressed in strip-relative scaled coordinates. The
		// page's top is 0 because scrollLimit.y equals its vertical margin at the current zoom.
		RectF screen = new RectF(toViewX(0), toViewY(0), toViewX(book.viewWidth), toViewY(book.viewHeight));
		RectF page   = new RectF(scrollLimit.x-pageX, scrollLimit.y-pageY, scrollLimit.x-pageX+book.pageWidth*zoom, scrollLimit.y-pageY+book.pageHeight*zoom);
		
		// see if the page intersects the screen area
		RectF isect  = new RectF();
		if (!isect.setIntersect(screen, page))  return null;
		
		// translate back to page coordinates
		isect.offset(pageX-scrollLimit.x, pageY-scrollLimit.y);
		// Returns null when the overlap truncates to under one pixel in either dimension.
		if ((int) isect.width() * (int) isect.height() <= 0) return null;
		return isect;
	}
	 
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
     
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        DebugLog.log("MainView", "surfaceonLayout "+left+"  ,"+top+changed);
        		
    }
     

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, 
                int width, int height) {

    	DebugLog.log("MainView", "surfaceChanged "+holder+"  ,"+format);
        drawPages();
       
    }
     

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }
     
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    
    private void drawPages() {
    	// While the page source is cancelled, nothing is drawn and the overlay is not invalidated.
    	if (book.pageSource.cancelled) return;
	
    	RectF viewRect = new RectF(0, 0, book.viewWidth, book.viewHeight);
		
		Canvas c = holder.lockCanvas();
		// lockCanvas can return null when the surface is not ready, in which case drawing is
		// skipped but the overlay is still invalidated.
		if (c!=null) {
			
			c.drawColor(book.backgroundColor);
			Bitmap page;
			Bitmap childPage;
			RectF  childRect;
			int index = 0;

			for (int o = -1; o <= 1; o++) {
				// With curl enabled, only the current page (offset 0) is drawn; otherwise the
				// previous, current and next pages are drawn.
				if (book.curlEnabled && o != 0) continue;
				
				RectF pageRect  = pageRect(book.currentPage + o);
				if (o == -1) {
					page       = book.prevPageBitmap;
					childPage  = book.prevPairBitmap;
					childRect  = book.prevPairRect;
					index = book.prevPageIndexes[0];
				} else if (o == 0) {
					page       = book.curPageBitmap;
					childPage  = book.curPairBitmap;
					childRect  = book.curPairRect;
					index = book.curPageIndexes[0];
				} else if (o == 1) {
					page       = book.nextPageBitmap;
					childPage  = book.nextPairBitmap;
					childRect  = book.nextPairRect;
					index = book.nextPageIndexes[0];
				} else {
					page       = null;
					childPage  = null;
					childRect  = null;
					index = 0;
				}
								
				
				if (RectF.intersects(pageRect, viewRect) && page != null) {

							// The page bitmap is stretched into the scaled rectangle. When zoomed
							// in, the pair bitmap is drawn unscaled at childRect inside that page.
							c.drawBitmap(page, new Rect(0, 0, page.getWidth(), page.getHeight()),
									pageRect, paint);
							if (childRect != null && childPage != null && book.zoomedIn) {
								c.drawBitmap(childPage, pageRect.left+childRect.left, pageRect.top+childRect.top, paint);
								
							}
							
							book.drawPageStrokes(c, o, pageRect);
							// Links are drawn only for pages whose first index is set; strokes are
							// drawn for every page drawn.
							if (index != book.unsetValue) book.drawPageLinks(c, o, pageRect);
				}

			}	
				
			holder.unlockCanvasAndPost(c);
		}
				
		book.invalidateOverlay();
				
	}


}
