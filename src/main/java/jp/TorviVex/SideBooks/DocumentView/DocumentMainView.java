/*
 * Shows a paged document as spreads of one or two pages, layering a page-curl view, a zoomable
 * slide view, a minimap, an overlay and a control layout in one FrameLayout. Spread numbers map to
 * document pages through pagesPerSpread, pageOffset and direction, which applySettings derives
 * from the view size and the book's options. Touches go to pen drawing, curl turning or slide and
 * pinch handling. Rendered bitmaps arrive through setPageBitmap, which files them into previous,
 * current and next slots that shiftBitmaps rotates on each refresh. openDocument must come before
 * sizing, since onSizeChanged applies settings only once a renderer exists.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Serves as its own touch listener and seek bar listener. The public static fields are read per
 * instance: viewMode and compactMode in the constructor, engineType and cmapsPath in openDocument,
 * so they must be set before those calls.
 */
public class DocumentMainView extends FrameLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{

	static final String logTag = DocumentMainView.class.getSimpleName();

	/**
	 * Takes the value 0 or 1. It selects the "mainview" or "sb_mainview" layout, decides which
	 * buttons get wired, and decides whether pageLabel shows a named label or "page/total".
	 */
	public static int viewMode = 0;
	public static int engineType = 0;
	public static boolean compactMode = false;
	public static String dataDir;
	public static String cmapsPath = "/cmaps";

	/**
	 * Marker stored in the *PageIndexes arrays for a slot that has no rendered image yet;
	 * startPageLoad and startPreloadTask look for it to pick the next render job.
	 */
	static int unsetValue = -99;

	// プロパティ類
	// ページデータ
	protected BookItem document;
	/**
	 * Null until openDocument succeeds and again after close; most entry points test it or its
	 * cancelled flag first.
	 */
	public PageRenderer pageSource;
	protected Handler handler = new Handler();
	/**
	 * Empty pane positions that pad the spreads. applySettings sets it from hasCover, and for
	 * direction 1 recomputes it as spreadCount * pagesPerSpread minus the padded page count.
	 */
	protected int pageOffset;
	/**
	 * Whole-spread images for the spreads before, at and after currentPage; blankBitmap fills a
	 * slot until its render arrives.
	 */
	public Bitmap prevPageBitmap;
	public Bitmap curPageBitmap;
	public Bitmap nextPageBitmap;
	public Bitmap blankBitmap;
	/**
	 * Sharper renders of only the visible part of a spread while zoomed, each with the screen
	 * rectangle it covers; setZoomMode drops them whenever the zoom mode changes.
	 */
	public Bitmap prevPairBitmap;
	public Bitmap curPairBitmap;
	public Bitmap nextPairBitmap;
	public RectF prevPairRect;
	public RectF curPairRect;
	public RectF nextPairRect;
	/**
	 * Zoom at which the pair bitmaps were requested; setPageBitmap keeps a pair result only if
	 * zoomView.zoom still equals it.
	 */
	public float renderedZoom;
	/**
	 * currentPage is a spread number, 1 to spreadCount once a page is shown, not a document page;
	 * toPageIndex and pageNumber convert it.
	 */
	public int currentPage, spreadCount;
	public int titleBarHeight, toolBarHeight;
	/**
	 * Either 1 or 2, recomputed by applySettings from orientation, content shape and doublePage.
	 */
	public int pagesPerSpread = 1;
	public boolean freeScroll = false;
	public boolean alwaysShowControls = false;
	public boolean showTitle = true;
	public boolean showBorder = true;
	public int backgroundColor = 0xFF888888;
	// 見開き情報
	protected boolean hasCover = true;
	protected boolean curlMode = true;
	/**
	 * Gap between slides in dp; toggleOption cycles it 40, 4, 0, 40.
	 */
	protected float pageGap = 40;
	/**
	 * Value 1 reverses page order, and pageRect and sideOf treat 2 as stacking the panes of a
	 * spread vertically.
	 */
	protected int direction = 0;		// 0=left-to-right
	protected boolean doublePage = true;
	/**
	 * pageWidth and pageHeight are the whole spread's size in pixels at zoom 1, so one pane is
	 * pageWidth / pagesPerSpread wide.
	 */
	public float viewWidth, viewHeight, pageWidth, pageHeight, slideWidth, slideHeight;
	private float maxZoom = 16;
	public float density;
	/**
	 * Bucket 0 to 3 of the smaller screen side in dp, set in the constructor.
	 */
	public int sizeClass;
	protected boolean curlEnabled = true;
	public boolean figureEditing = false;
	boolean pageSeekActive = false;

	private ArrayList pageNames = null;
	/**
	 * One list per document page at index page - 1. An empty list means links have not been
	 * fetched yet; a list holding one null means the page was checked and has none.
	 */
	private ArrayList linkAnnots = null;
	boolean hasLinkAnnots = false;
	/**
	 * Per-page lists of Figure at index page - 1, read by drawStrokes and appended to by
	 * onPenTouch, so it must be non-null before pen input.
	 */
	public ArrayList annotStrokes = null;
	/**
	 * Pages that received a new stroke, most recent first; duplicates are kept.
	 */
	public ArrayList annotPages = new ArrayList();
	private Figure currentStroke = null;
	private int lastStrokePage = 0;

	/**
	 * Document page numbers visited, with historyIndex at the entry being shown; while
	 * historyLocked is true, recordHistory leaves both untouched.
	 */
	ArrayList historyPages = new ArrayList();
	int historyIndex = 0;
	boolean historyLocked = false;

	/**
	 * Entry [pane] is set when setPageBitmap receives that pane's image for the slot's spread;
	 * startPageLoad checks [0] and startPreloadTask checks [1].
	 */
	protected int[] prevPageIndexes = {unsetValue, unsetValue};
	protected int[] curPageIndexes = {unsetValue, unsetValue};
	protected int[] nextPageIndexes = {unsetValue, unsetValue};
	public boolean zoomedIn = false;

	Paint paint = new Paint();

	/**
	 * Set by refresh when a load cycle is already running, so startPageLoad makes one more pass
	 * before ending the cycle.
	 */
	private boolean loadPending = true;
	/**
	 * Set by close so results that arrive later are dropped in setPageBitmap.
	 */
	private boolean closed = false;
	private String packageName;
	protected FigureController host;
	protected CurlView curlView;
	protected BookView zoomView;
	private SelectionHighlightView highlightView;
	BlinkOverlayView overlayView;
	public ProgressBarView headerBarView;
	private ProgressBar progressSpinner;
	private View mainLayout;
	private FigureEditView figureEditView;
	private TextView pageLabelView;
	SeekBar pageSeekBar;
	private LinearLayout pageLabelFrame, seekBarFrame, optionFrame, seekThumbFrame;
	private Button jumpBackButton;
	private Button jumpForwardButton;
	boolean controlsVisible = true;

	/**
	 * Document page to show once the view has a size; onLayout sets it from the saved page before
	 * moving.
	 */
	int pendingMove = 0;
	private float downX, downY, lastX, lastY;
	private long lastTouchTime;
	private float swipeSpeedX, swipeSpeedY, prevSpeedX, prevSpeedY;
	/**
	 * Drag distance summed per axis while zoomView.scrollByPoint returns 0 on that axis, reset to
	 * 0 otherwise and on every release; a mostly horizontal release turns the page when it passes
	 * plus or minus edgeWidth.
	 */
	private PointF swipeOffset = new PointF(0, 0);
	private boolean seeking = false;
	private float pinchStartDist, pinchStartScale;
	private boolean pinching;
	private int lastShownPage = -1;
	/**
	 * A 50 dp strip at each side; taps inside it turn pages, and it is also the swipe overscroll
	 * needed for a page turn.
	 */
	private float edgeWidth;
	private PageStripView thumbStrip;

	/**
	 * Builds the child views and wires buttons; the context must be an Activity that implements
	 * FigureController, since it is cast to both.
	 */
	public DocumentMainView(Context context) {
		super(context);
		Context appContext = getContext().getApplicationContext();
		packageName = context.getPackageName();
		host = (FigureController) context;

		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// All dp values in this class are scaled with this density.
		density = metrics.scaledDensity;
		int smallerDp = (int) (metrics.widthPixels / density);
		int dpHeight = (int) (metrics.heightPixels / density);
		// Uses the smaller side so sizeClass does not change with rotation; a 360 x 640 dp screen
		// gives 360 and class 1.
		if (smallerDp >= dpHeight) {
			smallerDp = dpHeight;
		}
		if (smallerDp <= 320) {
			sizeClass = 0;
		} else if (smallerDp <= 400) {
			sizeClass = 1;
		} else if (smallerDp <= 640) {
			sizeClass = 2;
		} else {
			sizeClass = 3;
		}

		// Children are added bottom to top: curl view, zoom view, minimap, overlay, spinner,
		// controls, figure editor, header bar.
		setBackgroundColor(backgroundColor);
		curlView = new CurlView(appContext);
		curlView.owner = this;
		addView(curlView);
		curlView.setBackgroundColor(backgroundColor);
		zoomView = new BookView(appContext);
		zoomView.book = this;
		zoomView.setZOrderOnTop(true);
		zoomView.setZOrderMediaOverlay(true);
		addView(zoomView);
		highlightView = new SelectionHighlightView(appContext);
		addView(highlightView);
		overlayView = new BlinkOverlayView(appContext);
		overlayView.owner = this;
		addView(overlayView);
		progressSpinner = new ProgressBar(appContext, null, android.R.attr.progressBarStyleSmallInverse);
		progressSpinner.setVisibility(View.INVISIBLE);
		addView(progressSpinner);
		LayoutInflater myInflater = LayoutInflater.from(appContext);
		// Layouts and ids are looked up by name at runtime, so each id used outside a viewMode
		// test must exist in both layouts.
		if (viewMode == 0) {
			mainLayout = myInflater.inflate(getResources().getIdentifier("mainview", "layout", packageName), null);
		} else {
			mainLayout = myInflater.inflate(getResources().getIdentifier("sb_mainview", "layout", packageName), null);
		}
		addView(mainLayout);
		figureEditView = new FigureEditView(appContext);
		figureEditView.mainView = this;
		figureEditView.setVisibility(View.INVISIBLE);
		addView(figureEditView);
		headerBarView = new ProgressBarView(appContext);
		headerBarView.height = density;
		headerBarView.setVisibility(View.INVISIBLE);
		addView(headerBarView);

		setOnTouchListener(this);

		pageLabelView = (TextView)findViewById(getResources().getIdentifier("pageLabel", "id", packageName));
		pageSeekBar = (SeekBar)findViewById(getResources().getIdentifier("seekBar", "id", packageName));
		pageLabelFrame = (LinearLayout)findViewById(getResources().getIdentifier("mainView_pageLabelFrame", "id", packageName));
		seekBarFrame = (LinearLayout)findViewById(getResources().getIdentifier("mainView_seekBarFrame", "id", packageName));
		pageSeekBar.setOnSeekBarChangeListener(this);
		optionFrame = (LinearLayout)findViewById(getResources().getIdentifier("mainView_optionFrame", "id", packageName));
		seekThumbFrame = (LinearLayout)findViewById(getResources().getIdentifier("mainView_seekThumbFrame", "id", packageName));

		Button but;
		but = (Button)findViewById(getResources().getIdentifier("view_button_bookshelf", "id", packageName));
		but.setOnClickListener(new ResetViewClickListener(this));
		if (viewMode == 0) {
			but = (Button)findViewById(getResources().getIdentifier("view_button_firstpage", "id", packageName));
			but.setOnClickListener(new SetModeZeroClickListener(this));
		}
		but = (Button)findViewById(getResources().getIdentifier("view_button_bookmark", "id", packageName));
		but.setOnClickListener(new SetToolOneClickListener(this));
		if (viewMode == 0) {
			but = (Button)findViewById(getResources().getIdentifier("view_button_index", "id", packageName));
			but.setOnClickListener(new SetToolTwoClickListener(this));
		}
		but = (Button)findViewById(getResources().getIdentifier("view_button_search", "id", packageName));
		but.setOnClickListener(new SetToolFourClickListener(this));
		if (viewMode == 0) {
			but = (Button)findViewById(getResources().getIdentifier("view_button_info", "id", packageName));
			but.setOnClickListener(new SetToolNineClickListener(this));
		}
		but = (Button)findViewById(getResources().getIdentifier("view_button_thumb", "id", packageName));
		but.setOnClickListener(new SetToolThreeClickListener(this));
		but = (Button)findViewById(getResources().getIdentifier("view_button_figure", "id", packageName));
		but.setOnClickListener(new FigureEditModeClickListener(this));
		// The figure button stays disabled until enableFigureButton runs.
		but.setEnabled(false);
		if (viewMode == 1) {
			but = (Button)findViewById(getResources().getIdentifier("view_button_setting", "id", packageName));
			but.setOnClickListener(new RotateClickListener(this));
		}
		jumpBackButton = (Button)findViewById(getResources().getIdentifier("view_button_JumpBack", "id", packageName));
		jumpBackButton.setOnClickListener(new PreviousPageClickListener(this));
		jumpForwardButton = (Button)findViewById(getResources().getIdentifier("view_button_JumpForward", "id", packageName));
		jumpForwardButton.setOnClickListener(new NextPageClickListener(this));
		but = (Button)findViewById(getResources().getIdentifier("view_button_doublePage", "id", packageName));
		but.setOnClickListener(new SetModeSixClickListener(this));
		if (viewMode == 1) {
			but = (Button)findViewById(getResources().getIdentifier("view_button_info", "id", packageName));
			but.setOnClickListener(new SetModeNineClickListener(this));
			but = (Button)findViewById(getResources().getIdentifier("view_button_direction", "id", packageName));
			but.setOnClickListener(new SetModeOneClickListener(this));
			but = (Button)findViewById(getResources().getIdentifier("view_button_docMargin", "id", packageName));
			but.setOnClickListener(new SetModeTwoClickListener(this));
			but = (Button)findViewById(getResources().getIdentifier("view_button_firstIsCover", "id", packageName));
			but.setOnClickListener(new SetModeThreeClickListener(this));
			but = (Button)findViewById(getResources().getIdentifier("view_button_curlMode", "id", packageName));
			but.setOnClickListener(new SetModeFourClickListener(this));
			but = (Button)findViewById(getResources().getIdentifier("view_button_freeScroll", "id", packageName));
			but.setOnClickListener(new SetModeFiveClickListener(this));
			// Compact mode swaps the direction button for the info button.
			if (compactMode) {
				Button info = (Button)findViewById(getResources().getIdentifier("view_button_direction", "id", packageName));
				info.setVisibility(View.GONE);
				info = (Button)findViewById(getResources().getIdentifier("view_button_info", "id", packageName));
				info.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Finds the document page under a screen point and stores the point in page coordinates (0..10000). */
	private int pageAt(Point pageCoord, float sysX, float sysY)
	{
		// Finds the spread under the point and then its first page with toPageIndex; the rest
		// picks the pane and converts to page units.
		int spIndex = zoomView.pageAt(sysX, sysY);
		float coordX1 = 0;
		float coordX2 = 0;
		int pageIndex = -1;
		RectF spreadRect = zoomView.pageRect(spIndex);

		pageIndex = toPageIndex(spIndex);
		// A point past the first pane's width is in the right pane. In direction 0 that is the
		// higher page; in direction 1 the left pane holds the higher page, as renderPage draws it,
		// so the else branch adds 1 instead. coordX2 becomes the pane's x offset.
		if (sysX - spreadRect.left > spreadRect.width() / pagesPerSpread) {
			coordX2 = spreadRect.width() / pagesPerSpread;
			if (direction == 0) {
				pageIndex += 1;
			}
		} else if (direction == 1 && pagesPerSpread > 1) {
			pageIndex += 1;
			coordX2 = coordX1;
		} else {
			coordX2 = coordX1;
		}
		// Padding panes from pageOffset give 0 or a number above totalPage and are rejected here.
		if (pageIndex < 1 || pageIndex > document.totalPage) {
			return -1;
		}
		PointF size = pageSource.getPageSize(pageIndex);
		if (size == null) {
			return -1;
		}
		// pageTransform works at zoom 1, so its scale and offsets are multiplied by the current
		// zoom.
		float[] pageMatrix = pageTransform(pageIndex);
		float pageOffsetX = pageMatrix[1] * zoomView.zoom;
		float pageOffsetY = pageMatrix[2] * zoomView.zoom;
		float matrixScale = pageMatrix[0] * zoomView.zoom;
		// Pane rectangle on screen; points outside it return -1, while points inside the pane but
		// beside a narrower page give coordinates below 0 or above 10000.
		RectF bounds = new RectF(spreadRect.left + coordX1 + coordX2, spreadRect.top + 0.0f,
				spreadRect.left + coordX1 + coordX2 + pageWidth / pagesPerSpread * zoomView.zoom,
				spreadRect.top + 0.0f + pageHeight * zoomView.zoom);
		if (!bounds.contains(sysX, sysY)) {
			return -1;
		}
		// Divides by the page's longer side in pixels so that side spans 0 to 10000. Example: a
		// 600 x 800 page at matrixScale 1.5 is 1200 px tall, so a point 600 px right of the page
		// origin gives x = 5000.
		float scaleFactor = (size.x > size.y ? size.x : size.y) * matrixScale;
		pageCoord.x = (int)((sysX - (coordX1 + spreadRect.left + coordX2 + pageOffsetX)) * 10000.0f / scaleFactor);
		pageCoord.y = (int)((sysY - (spreadRect.top + 0.0f + pageOffsetY)) * 10000.0f / scaleFactor);
		return pageIndex;
	}

	/** Loads a bitmap from a file; returns null when it is missing or empty. */
	private Bitmap loadBitmap(File file) {
		// Decode errors are logged and return null, and a decoded bitmap without width or height
		// counts as missing.
		Bitmap b = null;
		if (file.exists()) {
			try {
				b = BitmapFactory.decodeStream(new FileInputStream(file));
				if (b != null) {
					if (b.getWidth() <= 0 || b.getHeight() <= 0) {
						b = null;
					}
				}
			} catch (Exception e) {
				DebugLog.error(e.getLocalizedMessage());
			}
		}
		return b;
	}

	/**
	 * Same page units as pageAt, but from an already known page rectangle: the longer side of
	 * bounds maps to 10000, and points outside bounds give values below 0 or above 10000.
	 */
	private Point toPageCoords(RectF bounds, PointF pt) {
		Point refVal = new Point();
		float matrixScale = bounds.width() > bounds.height() ? bounds.width() : bounds.height();
		refVal.x = (int)((pt.x - bounds.left) * 10000.0f / matrixScale);
		refVal.y = (int)((pt.y - bounds.top) * 10000.0f / matrixScale);
		return refVal;
	}

	/**
	 * Returns the link near a screen point, or null when the point is off every page or nothing is
	 * close.
	 */
	TextHit findLinkAt(float x, float y)
	{
		Point pt = new Point();
		int page = pageAt(pt, x, y);
		ArrayList pageLinks;
		if (page <= 0) {
			return null;
		}
		// With curling enabled, only pages of the current spread count.
		if (curlEnabled) {
			if (currentPage != spreadOf(page)) {
				return null;
			}
		}
		pageLinks = (ArrayList)linkAnnots.get(page - 1);
		// Three passes with a growing square of half-width i * 50 / zoom + 1 page units, so an
		// exact hit wins over a near one. At zoom 2 the half-widths are 1, 26 and 51.
		for (int i=0; i<3; ++i) {
			int w = (int)(i * 50 / zoomView.zoom + 1.0f);
			Rect r = new Rect(pt.x - w, pt.y - w, pt.x + w, pt.y + w);
			for (int j=0; j<pageLinks.size(); j++) {
				if (pageLinks.get(j) == null) {  // no link
					continue;
				}
				Rect r2 = new Rect();
				r2.left = ((TextHit)pageLinks.get(j)).bounds.left;
				r2.top = ((TextHit)pageLinks.get(j)).bounds.top;
				r2.right = ((TextHit)pageLinks.get(j)).bounds.right;
				r2.bottom = ((TextHit)pageLinks.get(j)).bounds.bottom;
				if (Rect.intersects(r2, r)) { // physical point in intersection of tap point and link
					return (TextHit)pageLinks.get(j);
				}
			}
		}
		return null;
	}

	/**
	 * Files a rendered image for spread index into the previous, current or next slot and drops
	 * images for any other spread. A non-null rect marks a zoomed partial render, kept only while
	 * the zoom still matches renderedZoom. It then posts ScrollToPageRunnable with -1, 0 or 1 for
	 * the slot.
	 */
	final void setPageBitmap(int index, Bitmap image, RectF rect, int pane)
	{
		int srcLocation = 0;

		// Failed renders and results arriving after close are ignored.
		if (image == null || closed) {
			return;
		}
		if (index == currentPage) {
			if (rect != null) {
				if (renderedZoom == zoomView.zoom) {
					curPairBitmap = image;
					curPairRect = rect;
				}
			} else {
				// Since && binds tighter than ||, a pane-0 image always replaces the slot and a
				// pane-1 image only while pane 0 has not arrived, so an early preview never covers
				// the full render.
				if (pane == 0 || pane == 1 && curPageIndexes[0] == unsetValue) {
					curPageBitmap = image;
				}
				curPageIndexes[pane] = currentPage;
			}
		} else if (index == currentPage - 1) {
			if (rect != null) {
				if (renderedZoom == zoomView.zoom) {
					prevPairBitmap = image;
					prevPairRect = rect;
				}
			} else {
				if (pane == 0 || pane == 1 && prevPageIndexes[0] == unsetValue) {
					prevPageBitmap = image;
				}
				prevPageIndexes[pane] = currentPage - 1;
			}
			srcLocation = -1;
		} else if (index == currentPage + 1) {
			if (rect != null) {
				if (renderedZoom == zoomView.zoom) {
					nextPairBitmap = image;
					nextPairRect = rect;
				}
			} else {
				if (pane == 0 || pane == 1 && nextPageIndexes[0] == unsetValue) {
					nextPageBitmap = image;
				}
				nextPageIndexes[pane] = currentPage + 1;
			}
			srcLocation = 1;
		} else {
			srcLocation = unsetValue;
		}
		// handler was created with the view, so the follow-up runs on that thread rather than the
		// caller's.
		if (srcLocation != unsetValue) {
			ScrollToPageRunnable handler = new ScrollToPageRunnable(this, srcLocation);
			this.handler.post(handler);
		}
	}

	/**
	 * Draws one page's strokes. offsetX and offsetY are unzoomed pixels from the spread origin
	 * (pageWidth / pagesPerSpread for a right pane), rect is the spread's screen rectangle, and
	 * drawing is clipped to the pane.
	 */
	private void drawStrokes(Canvas canvas, int pageIndex, RectF rect, float offsetX, float offsetY)
	{
		if (pageIndex < 1 || pageIndex > document.totalPage) {
			return;
		}
		PointF size = pageSource.getPageSize(pageIndex);
		if (size == null) {
			return;
		}
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		float[] pageMatrix = pageTransform(pageIndex);
		float pageOffsetX = pageMatrix[1] * zoomView.zoom;
		float pageOffsetY = pageMatrix[2] * zoomView.zoom;
		float matrixScale = pageMatrix[0] * zoomView.zoom;
		// Pixels per page unit: the longer page side times the zoomed scale, over 10000. A 600 x
		// 800 page at matrixScale 1.5 gives 0.12.
		float scaleFactor;
		if (size.x > size.y) {
			scaleFactor = size.x * matrixScale / 10000.0f;
		} else {
			scaleFactor = size.y * matrixScale / 10000.0f;
		}
		float strokeSheetX = offsetX * zoomView.zoom;
		float strokeSheetY = zoomView.zoom * offsetY;
		if (rect != null) {
			strokeSheetX += rect.left;
			strokeSheetY += rect.top;
		}
		// Page pageIndex's list; annotStrokes must hold one entry per page.
		ArrayList strokes = (ArrayList)annotStrokes.get(pageIndex - 1);
		canvas.save();
		RectF clipRect = new RectF(strokeSheetX, strokeSheetY,
				pageWidth / pagesPerSpread * zoomView.zoom + strokeSheetX,
				pageHeight * zoomView.zoom + strokeSheetY);
		canvas.clipRect(clipRect);
		for (int i=0; i<strokes.size(); i++) {
			Figure currentStroke = (Figure)strokes.get(i);
			paint.setColor(currentStroke.color);
			// Figure.width is in page units too, so pen width grows with zoom.
			paint.setStrokeWidth(currentStroke.width * scaleFactor);
			Path path = new Path();
			ArrayList points = currentStroke.points;
			// Smoothed strokes stop at the midpoint of their last two points, which is why
			// onPenTouch adds a stroke's closing point twice; the int coordinates make midpoints
			// truncate.
			for (int j=0; j<points.size(); j++) {
				if (j == 0) {
					path.moveTo(((Point)points.get(j)).x * scaleFactor + strokeSheetX + pageOffsetX,
							((Point)points.get(j)).y * scaleFactor + strokeSheetY + pageOffsetY);
				} else {
					if (currentStroke.style == 0) {
						path.lineTo(((Point)points.get(j)).x * scaleFactor + strokeSheetX + pageOffsetX,
								((Point)points.get(j)).y * scaleFactor + strokeSheetY + pageOffsetY);
					} else {
						// smoothed stroke: previous point as control, midpoint as end
						path.quadTo(
								((Point)points.get(j - 1)).x * scaleFactor + strokeSheetX + pageOffsetX,
								((Point)points.get(j - 1)).y * scaleFactor + strokeSheetY + pageOffsetY,
								(((Point)points.get(j)).x + ((Point)points.get(j - 1)).x) / 2 * scaleFactor + strokeSheetX + pageOffsetX,
								(((Point)points.get(j)).y + ((Point)points.get(j - 1)).y) / 2 * scaleFactor + strokeSheetY + pageOffsetY);
					}
				}
			}
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}

	/**
	 * Sets a view's opacity on any API level.
	 */
	private void setViewAlpha(View view, float alpha)
	{
		// Before Honeycomb View.setAlpha does not exist, so a zero-length AlphaAnimation with
		// fillAfter holds the value instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setDuration(0L);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Touch handling while figureEditing is on: one finger draws into annotStrokes, two fingers
	 * pinch-zoom without drawing.
	 */
	private boolean onPenTouch(View v, MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Hides the pen options as soon as drawing starts.
			figureEditView.penPanel.setVisibility(View.INVISIBLE);
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			break;
		// A second finger turns the gesture into a pinch; zoom mode is off during the pinch and
		// back on at ACTION_POINTER_UP.
		case MotionEvent.ACTION_POINTER_DOWN: {
			pinching = true;
			downX = lastX = (event.getX(0) + event.getX(1)) / 2;
			downY = lastY = (event.getY(0) + event.getY(1)) / 2;
			setZoomMode(false);
			pinchStartDist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			pinchStartScale = zoomView.zoom;
			DebugLog.log(logTag, "PINCH START");
			break;
		}
		// Saves the open stroke and stores the id host.saveFigure returns; lastStrokePage 0 makes
		// the next move start a new stroke.
		case MotionEvent.ACTION_UP:
			if (currentStroke != null) {
				currentStroke.id = host.saveFigure(currentStroke);
			}
			currentStroke = null;
			lastStrokePage = 0;
			zoomView.redrawFromTask(0);
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			pinching = false;
			setZoomMode(true);
			DebugLog.log(logTag, "PINCH END");
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (pinching) {
				// Scale follows the finger distance ratio, clamped to 1..maxZoom. Example:
				// starting at zoom 2 with fingers 200 px apart, 300 px gives 3.
				float dist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
				float scale = dist / pinchStartDist * pinchStartScale;
				DebugLog.log("MainView", "zoomAtScale:" + scale);
				if (scale < 1.0f) {
					scale = 1.0f;
				}
				if (scale > maxZoom) {
					scale = maxZoom;
				}
				zoomView.animateTo(scale, viewWidth / 2, viewHeight / 2, 1);
			} else {
				// pageAt returns -1 off any page and otherwise fills pt in page units.
				Point pt = new Point();
				int pageIndex = pageAt(pt, event.getX(), event.getY());
				if (pageIndex > 0) {
					// Crossing to another page ends the old stroke at this point, measured against
					// the old page's rectangle so it may lie outside 0..10000, then starts a new
					// stroke on the new page.
					if (pageIndex != lastStrokePage) {
						if (lastStrokePage > 0) {
							// Adding the end point twice lets the smoothed path, which ends at the
							// midpoint of its last two points, reach it.
							currentStroke.points.add(toPageCoords(pageRect(lastStrokePage), new PointF(event.getX(), event.getY())));
							currentStroke.points.add(toPageCoords(pageRect(lastStrokePage), new PointF(event.getX(), event.getY())));
							currentStroke.id = host.saveFigure(currentStroke);
						}
						currentStroke = null;
					}
					// New strokes are smoothed, take width and colour from the pen button, begin
					// at the previous touch position and go into the page's list at once so
					// redraws show them while drawing.
					if (currentStroke == null) {
						currentStroke = new Figure();
						currentStroke.style = 1;
						currentStroke.width = figureEditView.penButton.baseRadius * 15f;
						currentStroke.color = figureEditView.penButton.figureColor;
						ArrayList pts = new ArrayList();
						pts.add(toPageCoords(pageRect(pageIndex), new PointF(lastX, lastY)));
						currentStroke.points = pts;
						currentStroke.page = pageIndex;
						ArrayList stk = (ArrayList)annotStrokes.get(pageIndex - 1);
						stk.add(currentStroke);
						annotPages.add(0, Integer.valueOf(pageIndex));
					}
					currentStroke.points.add(pt);
					zoomView.redrawFromTask(0);
				} else {
					// Leaving every page closes the open stroke the same way.
					if (lastStrokePage > 0) {
						currentStroke.points.add(toPageCoords(pageRect(lastStrokePage), new PointF(event.getX(), event.getY())));
						currentStroke.points.add(toPageCoords(pageRect(lastStrokePage), new PointF(event.getX(), event.getY())));
						currentStroke.id = host.saveFigure(currentStroke);
					}
					currentStroke = null;
				}
				// Holds -1 or a page number; ACTION_UP resets it to 0.
				lastStrokePage = pageIndex;
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		}
		return true;
	}

	/**
	 * Hands a link to the host; returns false only for null.
	 */
	boolean openLink(TextHit link)
	{
		if (link == null) {
			return false;
		}
		host.onLinkTapped(link);
		return true;
	}

	/**
	 * Same page mapping and clipping as drawStrokes; draws each link as a faint fill plus a 2 dp
	 * outline and returns how many it drew.
	 */
	private int drawLinkBoxes(Canvas canvas, int pageIndex, RectF rect, float offsetX, float offsetY) {
		int result = 0;
		if (pageIndex < 1 || pageIndex > document.totalPage) {
			return result;
		}
		PointF size = pageSource.getPageSize(pageIndex);
		if (size == null) {
			return result;
		}
		paint.reset();
		paint.setAntiAlias(false);
		float[] pageMatrix = pageTransform(pageIndex);
		float pageOffsetX = pageMatrix[1] * zoomView.zoom;
		float pageOffsetY = pageMatrix[2] * zoomView.zoom;
		float matrixScale = pageMatrix[0] * zoomView.zoom;
		float scaleFactor;
		if (size.x > size.y) {
			scaleFactor = size.x * matrixScale / 10000.0f;
		} else {
			scaleFactor = size.y * matrixScale / 10000.0f;
		}
		float strokeSheetX = offsetX * zoomView.zoom;
		float strokeSheetY = zoomView.zoom * offsetY;
		if (rect != null) {
			strokeSheetX += rect.left;
			strokeSheetY += rect.top;
		}
		ArrayList pageLinks = (ArrayList)linkAnnots.get(pageIndex - 1);
		canvas.save();
		RectF clipRect = new RectF(strokeSheetX, strokeSheetY,
				pageWidth / pagesPerSpread * zoomView.zoom + strokeSheetX,
				pageHeight * zoomView.zoom + strokeSheetY);
		canvas.clipRect(clipRect);
		for (int i=0; i<pageLinks.size(); i++) {
			if (pageLinks.get(i) == null) {
				continue;
			}
			// Null markers from loadPageLinks are skipped and not counted.
			result++;
			Rect linkBounds = new Rect();
			linkBounds.left = (int)(((TextHit)pageLinks.get(i)).bounds.left * scaleFactor + strokeSheetX + pageOffsetX);
			linkBounds.top = (int)(((TextHit)pageLinks.get(i)).bounds.top * scaleFactor + strokeSheetY + pageOffsetY);
			linkBounds.right = (int)(((TextHit)pageLinks.get(i)).bounds.right * scaleFactor + strokeSheetX + pageOffsetX);
			linkBounds.bottom = (int)(((TextHit)pageLinks.get(i)).bounds.bottom * scaleFactor + strokeSheetY + pageOffsetY);
			paint.setColor(0x100000ff);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(linkBounds, paint);
			paint.setColor(0x800000ff);
			paint.setStrokeWidth(2 * density);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(linkBounds, paint);
		}
		canvas.restore();
		return result;
	}

	/**
	 * Curl-mode touch handling. The touch is converted to renderer coordinates first, and rcPage
	 * is the renderer's page rectangle 2 that curl start and end points come from. During an
	 * animation every event except a down outside phase 3 returns false.
	 */
	private boolean onCurlTouch(View v, MotionEvent event)
	{
		boolean result = true;
		RectF rcPage = curlView.curlRenderer.pageRect(2);
		curlView.touch.set(event.getX(), event.getY());
		curlView.curlRenderer.toRendererCoords(curlView.touch);
		if (curlView.animating) {
			// Lifting during phase 3 finishes the turn in the curl's direction: mode 2 runs phase
			// 1 to the left edge, any other mode phase 2 to the right edge. Other events move the
			// target to the finger.
			if (curlView.phase == 3) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (curlView.mode == 2) {
						curlView.phase = 1;
						curlView.toPoint.x = rcPage.left;
						curlView.toPoint.y = curlView.touch.y;
					} else {
						curlView.phase = 2;
						curlView.toPoint.x = rcPage.right;
						curlView.toPoint.y = curlView.touch.y;
					}
				} else {
					curlView.toPoint.set(curlView.touch);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				curlView.animationStart = System.currentTimeMillis() - curlView.elapsedTime;
				downX = event.getX();
				downY = event.getY();
				lastX = downX;
				lastY = downY;
				pinching = false;
				return result;
			}
			result = false;
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				lastX = downX;
				lastY = downY;
				pinching = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				DebugLog.log(logTag, "ACTION_PPINCH_START");
				pinching = true;
				pinchStartDist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
				pinchStartScale = zoomView.zoom;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				DebugLog.log(logTag, "ACTION_PPINCH_END1");
				pinching = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Fingers moving more than 2 px further apart leave curl mode for the zoom view
				// through handleAction(4).
				if (pinching) {
					float dist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) - pinchStartDist;
					if (dist > 2) {
						setControllPannelVisible(false);
						handleAction(4);
					}
				} else if (!(Math.abs(downX - event.getX()) < 10 * density)) {
					if (curlView.mode == 0) {
						setControllPannelVisible(false);
						// Dragging left starts a forward curl (mode 2) from the right edge unless
						// on the last spread; dragging right starts a backward curl (mode 1) from
						// 1.5 times the left edge unless on the first.
						if (downX - event.getX() > 0 && currentPage < spreadCount) {
							overlayView.setBlinking(false);
							curlView.startCurl(2);
							curlView.fromPoint.set(curlView.touch);
							curlView.fromPoint.x = rcPage.right;
						} else if (downX - event.getX() < 0 && currentPage > 1) {
							overlayView.setBlinking(false);
							curlView.startCurl(1);
							curlView.fromPoint.set(curlView.touch);
							curlView.fromPoint.x = rcPage.left * 1.5f;
						}
						// A curl that has started follows the finger in phase 3 from now on.
						if (curlView.mode != 0) {
							curlView.animationStart = System.currentTimeMillis();
							curlView.toPoint.set(curlView.touch);
							curlView.phase = 3;
							curlView.animating = true;
							curlView.requestRender();
						}
					} else {
						curlView.moveCurl(curlView.touch);
					}
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Movement under 10 dp counts as a tap.
				if (Math.hypot(downX - event.getX(), downY - event.getY()) < 10 * density) {
					// A second tap while pendingTap is set cancels the single-tap runnable and
					// zooms in at the down point through handleAction(1).
					if (pendingTap != null) {
						handler.removeCallbacks(pendingTap);
						pendingTap = null;
						DebugLog.log(logTag, "DoubleTap");
						setControllPannelVisible(false);
						handleAction(1);
						break;
					}
					// Taps in the right edge strip run a full forward curl and taps in the left
					// strip a full backward curl, both as if dragged to the far edge.
					if (event.getX() > viewWidth - edgeWidth && currentPage < spreadCount) {
						setControllPannelVisible(false);
						overlayView.setBlinking(false);
						curlView.startCurl(2);
						curlView.fromPoint.set(curlView.touch);
						curlView.fromPoint.x = rcPage.right;
						curlView.animationStart = System.currentTimeMillis();
						curlView.toPoint.set(curlView.touch);
						curlView.toPoint.x = rcPage.left;
						curlView.phase = 1;
						curlView.animating = true;
						curlView.requestRender();
					} else if (event.getX() < edgeWidth && currentPage > 1) {
						setControllPannelVisible(false);
						overlayView.setBlinking(false);
						curlView.startCurl(1);
						curlView.fromPoint.set(curlView.touch);
						curlView.fromPoint.x = rcPage.left * 1.5f;
						curlView.animationStart = System.currentTimeMillis();
						curlView.toPoint.set(curlView.touch);
						curlView.toPoint.x = curlView.curlRenderer.pageRect(2).right;
						curlView.phase = 2;
						curlView.animating = true;
						curlView.requestRender();
					} else {
						// Other taps run SingleTapRunnable after 250 ms unless a second tap
						// cancels it.
						float pageX = event.getX();
						float pageY = event.getY();
						pendingTap = new SingleTapRunnable(this, pageX, pageY);
						handler.postDelayed(pendingTap, 250L);
					}
				} else if (curlView.mode != 0) {
					curlView.fromPoint.set(curlView.touch);
					curlView.animationStart = System.currentTimeMillis();
					if (curlView.touch.x > (rcPage.left + rcPage.right) / 2) {
						curlView.toPoint.set(curlView.touch);
						curlView.toPoint.x = curlView.curlRenderer.pageRect(2).right;
						curlView.phase = 2;
					} else {
						curlView.toPoint.set(curlView.touch);
						curlView.toPoint.x = rcPage.left;
						curlView.phase = 1;
					}
					curlView.animating = true;
					curlView.requestRender();
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Slide and zoom handling when neither pen nor curl applies: drags scroll the zoom view,
	 * pinches zoom, and taps and swipes turn pages.
	 */
	private boolean onSlideTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			DebugLog.log(logTag, "ACTION_DOWN " + event.getPointerCount());
			lastTouchTime = System.currentTimeMillis();
			pinching = false;
			downX = event.getX();
			downY = event.getY();
			lastX = downX;
			lastY = downY;
			prevSpeedX = 0;
			prevSpeedY = 0;
			// A touch stops any running zoom animation; whether one was stopped is kept in
			// tapStoppedAnimation.
			tapStoppedAnimation = zoomView.cancelAnimations();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			DebugLog.log(logTag, "ACTION_PPINCH_START1 " + event.getActionIndex());
			pinching = true;
			pinchStartDist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			pinchStartScale = zoomView.zoom;
			setZoomMode(false);
			break;
		}
		// Resets lastX and lastY to the finger that stays down so the next move does not jump,
		// then lets handleAction(2) settle the zoom.
		case MotionEvent.ACTION_POINTER_UP: {
			DebugLog.log(logTag, "ACTION_PPINCH_END1 " + event.getActionIndex());
			pinching = false;
			// Picks the pointer that is not lifting: if index 0 lifts, index 1 is used.
			int lid = (event.getActionIndex() == 0) ? 1 : 0;
			lastX = event.getX(lid);
			lastY = event.getY(lid);
			handleAction(2);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (pinching) {
				float dist = (float)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
				setControllPannelVisible(false);
				float scale = pinchStartScale * (dist / pinchStartDist);
				DebugLog.log("MainView", "zoomAtScale:" + scale);
				if (scale < 1.0f) {
					scale = 1.0f;
				}
				if (scale > maxZoom) {
					scale = maxZoom;
				}
				zoomView.animateTo(scale, viewWidth / 2, viewHeight / 2, 1);
				// Zeroing all speeds keeps a release right after a pinch from starting a fling.
				swipeSpeedY = swipeSpeedX = prevSpeedY = prevSpeedX = 0;
			} else {
				// Speed is first taken in pixels per 10 ms; once the finger has left the 10 dp
				// slop it is replaced by the raw move of this event. prevSpeed keeps the value
				// from the previous event.
				double moveLen = Math.hypot(lastX - event.getX(), lastY - event.getY());
				long moveTime = System.currentTimeMillis() - lastTouchTime;
				lastTouchTime = System.currentTimeMillis();
				prevSpeedX = swipeSpeedX;
				prevSpeedY = swipeSpeedY;
				swipeSpeedX = (event.getX() - lastX) * 10 / moveTime;
				swipeSpeedY = (event.getY() - lastY) * 10 / moveTime;
				if (!(Math.hypot(downX - event.getX(), downY - event.getY()) < 10 * density)) {
					setControllPannelVisible(false);
					if (moveLen > 0) {
						swipeSpeedX = (event.getX() - lastX);
						swipeSpeedY = (event.getY() - lastY);
						PointF e = zoomView.scrollByPoint(event.getX() - lastX, event.getY() - lastY, true);
						swipeOffset.x = e.x == 0 ? swipeOffset.x + event.getX() - lastX : 0;
						swipeOffset.y = e.y == 0 ? swipeOffset.y + event.getY() - lastY : 0;
						DebugLog.log("MainView", "fSwipePtValue" + swipeOffset.x + ", " + swipeOffset.y);
					}
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			DebugLog.log(logTag, "ACTION_UP " + event.getPointerCount());
			// Taps in an edge strip turn pages: at zoom 1 through zoomView.goToPage with mode 6,
			// when zoomed through goPrev or goNext.
			if (Math.hypot(downX - event.getX(), downY - event.getY()) < 10 * density) {
				if (event.getX() < edgeWidth) {
					if (zoomView.zoom == 1.0f) {
						if (currentPage > 1) {
							zoomView.goToPage(currentPage - 1, 6);
						}
					} else {
						goPrev();
					}
				} else if (event.getX() > viewWidth - edgeWidth) {
					if (zoomView.zoom == 1.0f) {
						if (currentPage < spreadCount) {
							zoomView.goToPage(currentPage + 1, 6);
						}
					} else {
						goNext();
					}
				} else {
					// Double tap: a zoomed view calls zoomToPage for the spread under the finger
					// and an unzoomed one zoomToFit at the finger; pinchStartScale is set so a
					// later handleAction(2) compares against this zoom.
					if (pendingTap != null) {
						handler.removeCallbacks(pendingTap);
						pendingTap = null;
						DebugLog.log(logTag, "DoubleTap");
						setControllPannelVisible(false);
						setZoomMode(false);
						pinchStartScale = zoomView.zoom;
						if (zoomView.zoom > 1.0f) {
							zoomView.zoomToPage(zoomView.pageAt(event.getX(), event.getY()));
						} else {
							zoomView.zoomToFit(event.getX(), event.getY(), 8);
						}
						break;
					}
					float pageX = event.getX();
					float pageY = event.getY();
					// Single taps wait 250 ms for a possible second tap.
					pendingTap = new DeferredSingleTapRunnable(this, pageX, pageY);
					handler.postDelayed(pendingTap, 250L);
				}
			} else {
				DebugLog.log(logTag, "SPEED=" + swipeSpeedX + " " + swipeSpeedY);
				// A mostly horizontal release whose accumulated swipeOffset passes edgeWidth turns
				// the page: dragged right goes back, dragged left goes forward.
				if (Math.abs(downX - event.getX()) > Math.abs(downY - event.getY()) && swipeOffset.x > edgeWidth) {
					if (currentPage > 1) {
						zoomView.goToPage(currentPage - 1, 8);
					}
				} else if (Math.abs(downX - event.getX()) > Math.abs(downY - event.getY()) && swipeOffset.x < -edgeWidth) {
					if (currentPage < spreadCount) {
						zoomView.goToPage(currentPage + 1, 8);
					}
				} else {
					// Uses the larger of the last two speeds on each axis, so a slowing final
					// event does not damp the fling.
					if (Math.abs(swipeSpeedX) < Math.abs(prevSpeedX)) {
						swipeSpeedX = prevSpeedX;
					}
					if (Math.abs(swipeSpeedY) < Math.abs(prevSpeedY)) {
						swipeSpeedY = prevSpeedY;
					}
					// Releases faster than 10 dp fling; slower ones call setZoomMode(true), which
					// above zoom 1 refreshes for sharp renders.
					if (Math.hypot(swipeSpeedX, swipeSpeedY) > 10 * density) {
						zoomView.onSwipe(swipeSpeedX, swipeSpeedY);
					} else {
						setZoomMode(true);
					}
				}
			}
			swipeOffset.set(0,0);
			break;
		}
		// Cancel leaves all gesture state as it is.
		case MotionEvent.ACTION_CANCEL: {
			DebugLog.log(logTag, "ACTION_CANCEL");
			break;
		}
		}
		return true;
	}

	/**
	 * Toggles one reading option by id; any id, known or not, then reapplies the layout and saves
	 * all options to the book.
	 */
	final void toggleOption(int itemId)
	{
		switch(itemId) {
		case 1:                                    // ======== Reverse Page Order
			direction = direction == 0 ? 1 : 0;
			break;
		case 2:                                    // ======== Page Margins
			if (pageGap == 0) {
				pageGap = 40;
			} else if (pageGap == 4) {
				pageGap = 0;
			} else {
				pageGap = 4;
			}
			break;
		case 3:                                    // ======== Add/Remove Cover Page
			hasCover = !hasCover;
			break;
		case 4:                                    // ======== Curl/Slide Page Turn
			curlMode = !curlMode;
			break;
		case 5:                                    // ======== Free/Page Scroll
			freeScroll = !freeScroll;
			break;
		case 6:                                    // ======== Double Page
			doublePage = !doublePage;
			break;
		}
		applySettings();
		relayoutViews();
		saveSettings();
	}

	/**
	 * Redraws after slot amount (-1, 0 or 1 from currentPage) changes, fetching that spread's
	 * links through prefetchPage; for the current spread it also hides the spinner and saves the
	 * reading position.
	 */
	final void scrollByPages(int amount)
	{
		if (pageSource == null || pageSource.cancelled) {
			return;
		}
		prefetchPage(currentPage + amount);
		zoomView.redrawFromTask(amount);
		if (curlMode) {
			curlView.invalidatePages(amount);
		}
		if (amount == 0) {
			progressSpinner.setVisibility(View.INVISIBLE);
			savePage();
		}
	}

	/**
	 * Reads linkannot.txt into one list per page; pages without entries keep empty lists, which
	 * loadPageLinks treats as not yet fetched.
	 */
	private ArrayList getAryLinkAnnot()
	{
		ArrayList array = new ArrayList();
		String path;
		for (int i=0; i<document.totalPage; i++) {
			array.add(i, new ArrayList());
		}
		hasLinkAnnots = false;
		path = document.sourcePath + "/linkannot.txt";
		File file = new File(path);
		BufferedReader din = null;
		// The inner try closes the reader whatever happens; the outer catch covers a missing file.
		try {
			try {
				FileInputStream fis = new FileInputStream(file);
				din = new BufferedReader(new InputStreamReader(fis));
				String readStr = null;
				// read file line by line until done
				while ((readStr = din.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(readStr, "\t");
					TextHit link = new TextHit();
					// Each line reads page, tab, left,top,right,bottom in page units, tab, target
					// page (-1 for a URL), and an optional tab and text. Page numbers are 1-based.
					link.pageIndex = Integer.parseInt(st.nextToken());
					StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
					Rect rect = new Rect();
					rect.left = Integer.parseInt(st2.nextToken());
					rect.top = Integer.parseInt(st2.nextToken());
					rect.right = Integer.parseInt(st2.nextToken());
					rect.bottom = Integer.parseInt(st2.nextToken());
					link.bounds = rect;
					link.targetPage = Integer.parseInt(st.nextToken());
					// Text is optional, so link.text stays unset on lines without it.
					if (st.hasMoreTokens()) {
						link.text = "" + st.nextToken();
					}
					((ArrayList)array.get(link.pageIndex - 1)).add(link);
					hasLinkAnnots = true;
				}
			} finally {
				if (din != null) {
					din.close();
				}
			}
		} catch (IOException e) {
			// a missing or unreadable file leaves the pages without links
		}
		return array;
	}

	/**
	 * Builds one label per page from nombre.txt: a line "S", tab, n sets the next automatic
	 * number, and a line page, tab, label names that page. Unnamed pages then get n followed by
	 * "P", counting up in page order.
	 */
	private ArrayList getAryNombre()
	{
		ArrayList array = new ArrayList();
		BufferedReader din = null;
		String path;
		// Example: pages 1 to 4 with lines "S\t3" and "1\tCover" yield Cover, 3P, 4P, 5P.
		int pCount = 1;
		for (int i=0; i<document.totalPage; i++) {
			array.add(i, null);
		}
		path = document.sourcePath + "/nombre.txt";
		File file = new File(path);
		try {
			try {
				FileInputStream fis = new FileInputStream(file);
				din = new BufferedReader(new InputStreamReader(fis));
				String readStr = null;
				// read file line by line until done
				while ((readStr = din.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(readStr, "\t");
					String s1 = st.nextToken();
					String s2 = st.nextToken();
					if (s1.equals("S")) {
						pCount = Integer.parseInt(s2);
					} else {
						array.set(Integer.parseInt(s1) - 1, s2);
					}
				}
			} finally {
				if (din != null) {
					din.close();
				}
			}
		} catch (IOException | RuntimeException e) {
			// A missing file or a bad line stops reading but keeps the labels read so far; the
			// rest are numbered below.
			DebugLog.log("hoge", e.getMessage());
		}
		for (int i=0; i<document.totalPage; i++) {
			if (array.get(i) == null) {
				array.set(i, pCount+"P");
				pCount++;
			}
		}
		return array;
	}

	/**
	 * Renders spread index at zoom 1; returns null once the renderer is cancelled.
	 */
	final Bitmap renderPage(int index)
	{
		if (pageSource.cancelled) {
			return null;
		}
		int pageIndex = toPageIndex(index);
		// Two panes are composed on a background-filled bitmap, page1 in the left pane and page2
		// in the right, so direction 1 puts the higher page on the left. A page outside the
		// document renders null and leaves its pane empty.
		if (pagesPerSpread > 1) {
			Bitmap image = null;
			int page1 = pageIndex + (direction == 1 && pagesPerSpread > 1 ? 1 : 0);
			int page2 = pageIndex + (direction == 1 && pagesPerSpread > 1 ? 0 : 1);
			image = Bitmap.createBitmap((int)pageWidth, (int)pageHeight, Bitmap.Config.RGB_565);
			image.eraseColor(backgroundColor);
			Canvas ctx = new Canvas(image);
			paint.reset();
			paint.setAntiAlias(false);
			paint.setFilterBitmap(false);
			Bitmap bmp1 = renderThumb(page1);
			if (bmp1 != null) {
				ctx.drawBitmap(bmp1, 1.0f, 0.0f, paint);
			}
			Bitmap bmp2 = renderThumb(page2);
			if (bmp2 != null) {
				ctx.drawBitmap(bmp2, pageWidth / pagesPerSpread, 0.0f, paint);
			}
			return image;
		} else {
			return renderThumb(pageIndex);
		}
	}

	/**
	 * Draws document page index from its stored thumbnail into one pane-sized bitmap cropped to
	 * the book's margins. Returns blankBitmap when no thumbnail exists, and null for pages outside
	 * the document or on OutOfMemoryError.
	 */
	private Bitmap renderThumb(int index) {
		Bitmap image = null;
		float tw = 0;
		float th = 0;
		Bitmap bmp;
		float bmpPdfMgnLeft;
		float bmpPdfMgnRight;
		float bmpPdfMgnUp;
		float bmpPdfMgnDown;
		float bmpFitRate;
		float bmpInSheetRate;
		float bmpSheetMgnLeft;
		float bmpSheetMgnUp;
		float bmpPdfWidth;
		float bmpPdfHeight;
		Matrix xform;
		Canvas ctx;

		if (index < 1 || index > document.totalPage) {
			return null;
		}
		// The file name is the page number padded to six digits, such as thumbs/000012 plus the
		// book's thumbnail extension for page 12.
		bmp = loadBitmap(new File(document.sourcePath + "/thumbs/" + String.format("%1$06d", index) + "." + document.thumbExtension));
		if (bmp == null) {
			image = blankBitmap;
		} else {
			tw = pageWidth / pagesPerSpread;
			th = pageHeight;
			// First fits the thumbnail into the sheet (bw by bh), centring it on the shorter axis,
			// then scales the margin box to fill the pane by its tighter axis.
			bmpPdfWidth = bmp.getWidth();
			bmpPdfHeight = bmp.getHeight();
			float bw = 0.0f;
			float bh = 0.0f;
			if (document.isDownloaded) {
				bw = document.sheetWidth;
				bh = document.sheetHeight;
			} else {
				bw = pageSource.getPageSize(pageSource.getCenterPage()).x;
				bh = pageSource.getPageSize(pageSource.getCenterPage()).y;
			}
			// fit the thumbnail into the sheet
			if (bmpPdfWidth / bmpPdfHeight > bw / bh) {
				bmpFitRate = bw / bmpPdfWidth;
				bmpSheetMgnLeft = 0;
				bmpSheetMgnUp = (bh - bmpPdfHeight * bmpFitRate) / 2;
			} else {
				bmpFitRate = bh / bmpPdfHeight;
				bmpSheetMgnLeft = (bw - bmpPdfWidth * bmpFitRate) / 2;
				bmpSheetMgnUp = 0;
			}
			// Margins are fractions of the sheet: marginX and marginY give the left and top edges
			// of the content box, marginW and marginH its right and bottom edges.
			bmpPdfMgnLeft  = document.marginX * bw;
			bmpPdfMgnUp    = document.marginY * bh;
			bmpPdfMgnRight  = bw * document.marginW;
			bmpPdfMgnDown= bh * document.marginH;
			if (((bmpPdfMgnRight - bmpPdfMgnLeft) / (bmpPdfMgnDown - bmpPdfMgnUp)) > tw / th) {
				bmpInSheetRate = tw / (bmpPdfMgnRight - bmpPdfMgnLeft);
			} else {
				bmpInSheetRate = th / (bmpPdfMgnDown - bmpPdfMgnUp);
			}
			try {
				image = Bitmap.createBitmap((int)tw, (int)th, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError", "getThumbImageSub:createBitmap");
				return null;
			}
			paint.reset();
			paint.setAntiAlias(false);
			paint.setFilterBitmap(true);
			image.eraseColor(Color.WHITE);
			ctx = new Canvas(image);
			// Example: a 500 x 700 thumbnail, a 1000 x 1400 sheet, margins 0.1 to 0.9 and a 400 x
			// 600 pane give fit rate 2, content 800 x 1120 and in-sheet rate 400 / 800 = 0.5, so
			// drawRate is 1 and the offset is (-50, -70).
			float drawRate = bmpFitRate * bmpInSheetRate;
			xform = new Matrix();
			xform.postScale(drawRate, drawRate);
			xform.postTranslate((bmpSheetMgnLeft - bmpPdfMgnLeft) * bmpInSheetRate, (bmpSheetMgnUp - bmpPdfMgnUp) * bmpInSheetRate);
			ctx.drawBitmap(bmp, xform, paint);
		}
		return image;
	}

	/**
	 * Screen rectangle of one document page at the current zoom, or null if the renderer has no
	 * size for it.
	 */
	private RectF pageRect(int index)
	{
		RectF bounds = zoomView.pageRect(spreadOf(index));
		int alignment = sideOf(index);
		// The spread splits into side-by-side panes except in direction 2, which stacks them;
		// sideOf picks the pane.
		float gridWidth = bounds.width() / (direction != 2 ? pagesPerSpread : 1);
		float gridHeight = bounds.height() / (direction == 2 ? pagesPerSpread : 1);
		PointF size = pageSource.getPageSize(index);
		if (size == null) {
			return null;
		}
		float[] pageMatrix = pageTransform(index);
		float pageOffsetX = zoomView.zoom * pageMatrix[1];
		float pageOffsetY = zoomView.zoom * pageMatrix[2];
		float matrixScale = pageMatrix[0] * zoomView.zoom;
		RectF rcPage = new RectF();
		// Pane 1 is the right half and pane 2 the lower half, each shifted by pageTransform's page
		// offset at the current zoom.
		rcPage.left = (alignment == 1 ? gridWidth : 0) + bounds.left + pageOffsetX;
		rcPage.top = bounds.top + (alignment == 2 ? gridHeight : 0) + pageOffsetY;
		rcPage.right = rcPage.left + size.x * matrixScale;
		rcPage.bottom = rcPage.top + size.y * matrixScale;
		return rcPage;
	}

	/**
	 * Appends the shown page to the back/forward history and updates the jump buttons.
	 */
	private void recordHistory()
	{
		int pageNo = pageNumber(currentPage);

		// The first call seeds the list with the current page.
		if (historyPages.size() == 0) {
			historyPages.add(Integer.valueOf(pageNo));
			historyIndex = 0;
		}
		if (!historyLocked) {
			// As in a browser, a new page after stepping back drops the forward entries. Example:
			// [3, 10, 20] at index 0 and a move to page 7 give [3, 7] at index 1.
			if (historyIndex != historyPages.size() - 1) {
				for (int i=historyPages.size() - 1; i>historyIndex; i--) {
					historyPages.remove(i);
				}
			}
			// A repeated visit to the same page adds nothing.
			if (pageNo != ((Integer)historyPages.get(historyPages.size() - 1)).intValue()) {
				historyPages.add(Integer.valueOf(pageNo));
			}
			historyIndex = historyPages.size() - 1;
		}
		updateNavButtons();
	}

	/**
	 * Returns the pane of a document page within its spread: 0 for first or left, 1 for right, 2
	 * for lower. Single-page spreads give 0.
	 */
	private int sideOf(int pageIndex)
	{
		if (pagesPerSpread > 1) {
			// With a cover in direction 0, pageOffset is 1, so page 1 gives (1 + 1) % 2 = 0 and
			// lands in the right pane, and page 2 opens the next spread on the left.
			if (((pageOffset + pageIndex) % pagesPerSpread) == 0) {
				return direction == 2 ? 2 : (direction == 0 ? 1 : 0);
			} else {
				return direction == 2 ? 0 : (direction == 0 ? 0 : 1);
			}
		} else {
			return 0;
		}
	}

	/**
	 * Dims and disables each jump button at its end of the history.
	 */
	private void updateNavButtons()
	{
		if (historyIndex == historyPages.size() - 1) {
			setViewAlpha(jumpForwardButton, 0.3f);
			jumpForwardButton.setEnabled(false);
		} else {
			setViewAlpha(jumpForwardButton, 1.0f);
			jumpForwardButton.setEnabled(true);
		}
		if (historyIndex == 0) {
			setViewAlpha(jumpBackButton, 0.3f);
			jumpBackButton.setEnabled(false);
		} else {
			setViewAlpha(jumpBackButton, 1.0f);
			jumpBackButton.setEnabled(true);
		}
	}

	/**
	 * Empties all three slots; the 1 x 1 white placeholder is created once and shared.
	 */
	private void resetBitmaps()
	{
		if (blankBitmap == null) {
			blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			blankBitmap.eraseColor(Color.WHITE);
		}
		prevPageBitmap = blankBitmap;
		prevPairBitmap = null;
		prevPairRect = null;
		prevPageIndexes[0] = unsetValue;
		prevPageIndexes[1] = unsetValue;
		curPageBitmap = blankBitmap;
		curPairBitmap = null;
		curPairRect = null;
		curPageIndexes[0] = unsetValue;
		curPageIndexes[1] = unsetValue;
		nextPageBitmap = blankBitmap;
		nextPairBitmap = null;
		nextPairRect = null;
		nextPageIndexes[0] = unsetValue;
		nextPageIndexes[1] = unsetValue;
	}

	/** Returns {scale, offsetX, offsetY} that map a page onto one pane of the spread. */
	private float[] pageTransform(int index)
	{
		// The locals shadow the pageWidth and pageHeight fields, which are read below through
		// this. getPageSize must not return null here, and the drawing helpers check it before
		// calling.
		float pageWidth = pageSource.getPageSize(index).x;
		float pageHeight = pageSource.getPageSize(index).y;
		float sheetOffsetX = 0;
		float sheetOffsetY = 0;
		float sheetWidth = 0;
		float sheetHeight = 0;
		// The sheet size comes from the book when downloaded, otherwise from the renderer's center
		// page.
		if (document.isDownloaded) {
			sheetWidth = document.sheetWidth;
			sheetHeight = document.sheetHeight;
		} else {
			sheetWidth = pageSource.getPageSize(pageSource.getCenterPage()).x;
			sheetHeight = pageSource.getPageSize(pageSource.getCenterPage()).y;
		}
		float zoomScale = 0;
		// Fits the page into the sheet, centring it on the shorter axis, then fits the margin box
		// into one pane; the returned values are pixels at zoom 1.
		if (pageWidth / pageHeight > sheetWidth / sheetHeight) {
			zoomScale = sheetWidth / pageWidth;
			sheetOffsetX = 0;
			sheetOffsetY = (sheetHeight - pageHeight * zoomScale) / 2;
		} else {
			zoomScale = sheetHeight / pageHeight;
			sheetOffsetX = (sheetWidth - pageWidth * zoomScale) / 2;
			sheetOffsetY = 0;
		}
		float contentLeft = document.marginX * sheetWidth;
		float contentTop = document.marginY * sheetHeight;
		float contentRight = sheetWidth * document.marginW;
		float contentBottom= sheetHeight * document.marginH;
		float tw = this.pageWidth / pagesPerSpread;
		float th = this.pageHeight;
		float rate = 0;
		if (((contentRight - contentLeft) / (contentBottom - contentTop)) > tw / th) {
			rate = tw / (contentRight - contentLeft);
		} else {
			rate = th / (contentBottom - contentTop);
		}
		// Example: a 500 x 700 page, a 1000 x 1400 sheet, margins 0 to 1 and a 500 x 700 pane give
		// zoomScale 2 and rate 0.5, so the result is {1, 0, 0}.
		return new float[]{zoomScale * rate, (sheetOffsetX - contentLeft) * rate, (sheetOffsetY - contentTop) * rate};
	}

	/**
	 * Stores the current spread's clamped first page and a GMT timestamp on the book on every
	 * call, but notifies the host only when the page changed.
	 */
	private void savePage()
	{
		int pageIndex = pageNumber(currentPage);
		int pageSaved = document.lastReadPage;
		document.lastReadPage = pageIndex;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone( "GMT" ));
		String updateString = sdf.format(cal.getTime());
		document.lastReadDate = updateString;
		if (host != null && pageSaved != pageIndex) {
			host.onReadPageChanged(document);
			DebugLog.log("MainView", "savePage = " + pageIndex);
		}
	}

	/**
	 * Single-tap runnable waiting out the double-tap window; cleared when a second tap cancels it.
	 */
	Runnable pendingTap;

	/**
	 * Set on ACTION_DOWN in slide mode when the touch halted a zoom animation.
	 */
	boolean tapStoppedAnimation;

	private void prefetchPage(int index)
	{
		// Links are fetched from the renderer only when isLocal is nonzero. Otherwise
		// linkannot.txt is the only source.
		if (document.isLocal == 0) {
			return;
		}
		// Loads links for both pages of the spread, in the pane order renderPage uses; the second
		// page only in two-page mode.
		int pageIndex = toPageIndex(index);
		int pageIndex1 = pageIndex + (direction == 1 && pagesPerSpread > 1 ? 1 : 0);
		int pageIndex2 = pageIndex + (direction == 1 && pagesPerSpread > 1 ? 0 : 1);
		loadPageLinks(pageIndex1);
		if (pagesPerSpread > 1) {
			loadPageLinks(pageIndex2);
		}
	}

	/**
	 * Collapses both views before requesting a layout so that the next pass lays them out afresh.
	 */
	private void relayoutViews()
	{
		curlView.layout(0, 0, 1, 1);
		pageSeekBar.layout(0, 0, 1, 1);
		requestLayout();
	}

	/**
	 * Fetches a page's links from the renderer once; pages outside the document and pages that
	 * already have entries are skipped.
	 */
	private void loadPageLinks(int index)
	{
		if (index < 1 || index > document.totalPage) {
			return;
		}
		if (((ArrayList)linkAnnots.get(index - 1)).size() != 0) {
			return;
		}
		ArrayList links = pageSource.getPageLinks(index);
		if (links != null) {
			// An empty answer is stored as a single null so the page is not queried again; a null
			// answer leaves the list empty and a later call retries.
			if (links.size() == 0) {
				// marks the page as loaded
				links.add(null);
			} else {
				hasLinkAnnots = true;
			}
			linkAnnots.set(index - 1, links);
		}
	}

	/**
	 * Periodic load runnable posted by refresh; startPageLoad and close set it back to null when
	 * the cycle ends.
	 */
	Runnable pageLoadRunnable;

	/**
	 * Mode 0 shows the name from nombre.txt and other modes show "page/total", such as "7/120".
	 */
	private String pageLabel(int index)
	{
		return (viewMode) == 0 ? (String)pageNames.get(pageNumber(index) - 1) :
			pageNumber(index) + "/" + document.totalPage;
	}

	/**
	 * Recomputes the layout from the view size and options: panes per spread, pageOffset, spread
	 * size, spreadCount, zoom and curl state, then clears the bitmap slots. Runs after each size
	 * change and option toggle.
	 */
	private void applySettings()
	{
		DebugLog.log(logTag, "setFrameSize");
		setBackgroundColor(backgroundColor);
		curlView.setBackgroundColor(backgroundColor);
		if (viewMode == 1) {
			TextView textView = (TextView)findViewById(getResources().getIdentifier("mainViewTitleLabel", "id", packageName));
			textView.setText(document.viewName);
		}
		Button but = (Button)findViewById(getResources().getIdentifier("view_button_doublePage", "id", packageName));
		if (doublePage) {
			but.setText(getResources().getIdentifier("btn_setting_DoublePage_on", "string", packageName));
		} else {
			but.setText(getResources().getIdentifier("btn_setting_DoublePage_off", "string", packageName));
		}
		Button but2 = null;
		if (viewMode == 1) {
			but2 = (Button)findViewById(getResources().getIdentifier("view_button_firstIsCover", "id", packageName));
		}
		updateSettingButtons();
		PointF viewBounds = null;
		if (document.isDownloaded) {
			viewBounds = new PointF(document.sheetWidth, document.sheetHeight);
		} else {
			PointF measuredBounds = pageSource.getPageSize(pageSource.getCenterPage());
			// Falls back to 300 x 400 when the renderer reports no size.
			if (measuredBounds == null) {
				measuredBounds = new PointF(300, 400);
			}
			viewBounds = new PointF(measuredBounds.x, measuredBounds.y);
		}
		// Content size after cropping the margins.
		viewBounds.x *= document.marginW - document.marginX;
		viewBounds.y *= document.marginH - document.marginY;
		boolean dpShown = false;
		// Two pages per spread when the view is landscape and the content portrait.
		if (viewWidth > viewHeight && viewBounds.x < viewBounds.y) {
			pagesPerSpread = 2;
		} else {
			pagesPerSpread = 1;
		}
		if (pagesPerSpread == 1) {
			but.setVisibility(View.INVISIBLE);
			if (but2 != null) {
				but2.setVisibility(View.INVISIBLE);
			}
		} else {
			but.setVisibility(View.VISIBLE);
			if (but2 != null) {
				but2.setVisibility(View.VISIBLE);
			}
		}
		// With double page off in such a layout, one page is shown and zoomed to the view width
		// below.
		if (!doublePage && pagesPerSpread > 1) {
			pagesPerSpread = 1;
			dpShown = true;
		}
		// In two-page mode a cover pads one pane before page 1.
		pageOffset = 0;
		if (hasCover) {
			pageOffset = pagesPerSpread - 1;
		}
		// Fits the spread into the view by its tighter axis. Example with double page off: a 1200
		// x 800 view and 600 x 900 content give 600 / 900 < 1.5, so pageHeight is 800 and
		// pageWidth about 533, and the zoom below becomes 1200 / 534 ≈ 2.25.
		float spreadWidth = viewBounds.x * pagesPerSpread;
		if (spreadWidth / viewBounds.y > viewWidth / viewHeight) {
			pageWidth = viewWidth;
			pageHeight = viewWidth / spreadWidth * viewBounds.y;
		} else {
			pageHeight = viewHeight;
			pageWidth = spreadWidth * (viewHeight / viewBounds.y);
		}
		// Example: 9 pages with a cover in two-page mode give ceil(10 / 2) = 5 spreads.
		spreadCount = (int)Math.ceil((float)(document.totalPage + pageOffset) / pagesPerSpread);
		// With 9 pages and a cover, pageOffset becomes 10 - 10 = 0, so spread 1 shows page 9 on
		// the left and 8 on the right, and page 1 sits alone on the left of spread 5.
		if (direction == 1) {
			pageOffset = spreadCount * pagesPerSpread - (document.totalPage + pageOffset);
		}
		curlView.setViewSize((int)viewWidth, (int)viewHeight);
		// A single page in landscape is zoomed to fill the width, which also keeps curl mode off
		// below.
		if (dpShown) {
			zoomView.zoom = viewWidth / (pageWidth + 1);
		} else {
			zoomView.zoom = 1.0f;
		}
		edgeWidth = density * 50;
		// A slide is one spread plus the gap converted to pixels.
		slideWidth = pageWidth + pageGap * density;
		slideHeight = pageHeight;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			pageSeekBar.setProgress(0);
		}
		// Seek bar positions are spread numbers minus 1.
		pageSeekBar.setMax(spreadCount - 1);
		applySeekBarDrawables();
		resetBitmaps();
		// Curl turning is used only at zoom 1.
		if (curlMode && zoomView.zoom == 1.0f) {
			setCurlMode(curlMode);
		} else {
			setCurlMode(false);
		}
	}

	/**
	 * Direction 1 uses the reversed progress drawable; bounds are set to intrinsic size before
	 * each drawable is assigned.
	 */
	private void applySeekBarDrawables()
	{
		Drawable progressDrawable;
		if (direction == 1) {
			progressDrawable = getResources().getDrawable(getResources().getIdentifier("seekprogress_rev", "drawable", packageName));
		} else {
			progressDrawable = getResources().getDrawable(getResources().getIdentifier("seekprogress", "drawable", packageName));
		}
		progressDrawable.setBounds(0, 0, progressDrawable.getIntrinsicWidth(), progressDrawable.getIntrinsicHeight());
		pageSeekBar.setProgressDrawable(progressDrawable);
		Drawable thumbDrawable = getResources().getDrawable(getResources().getIdentifier("thumb", "drawable", packageName));
		thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
		pageSeekBar.setThumb(thumbDrawable);
	}

	/**
	 * thumbStrip must have been created by showThumbStrip.
	 */
	private void updateThumbPreview(int index)
	{
		thumbStrip.setCurrentPage(index);
	}

	/**
	 * Copies the options into the book as 0/1 flags and asks the host to store them.
	 */
	private void saveSettings()
	{
		document.doublePage = (doublePage ? 1 : 0);
		document.direction = direction;
		document.docMargin = pageGap;
		document.firstIsCover = (hasCover ? 1 : 0);
		document.curlMode = (curlMode ? 1 : 0);
		document.freeScroll = (freeScroll ? 1 : 0);
		host.saveBookSettings(document);
	}

	private void updateSettingButtons()
	{
		// Only layouts other than mode 0 have these buttons; their labels mirror the current
		// option values.
		if (viewMode != 0) {
			Button but = (Button)findViewById(getResources().getIdentifier("view_button_direction", "id", packageName));
			Button but2 = (Button)findViewById(getResources().getIdentifier("view_button_docMargin", "id", packageName));
			Button but3 = (Button)findViewById(getResources().getIdentifier("view_button_firstIsCover", "id", packageName));
			Button but4 = (Button)findViewById(getResources().getIdentifier("view_button_curlMode", "id", packageName));
			Button but5 = (Button)findViewById(getResources().getIdentifier("view_button_freeScroll", "id", packageName));
			if (direction == 0) {
				but.setText(getResources().getIdentifier("btn_vs_LtoR", "string", packageName));
			} else {
				but.setText(getResources().getIdentifier("btn_vs_RtoL", "string", packageName));
			}
			if (pageGap == 0) {
				but2.setText(getResources().getIdentifier("btn_vs_NoneInterval", "string", packageName));
			} else if (pageGap == 4) {
				but2.setText(getResources().getIdentifier("btn_vs_SmallInterval", "string", packageName));
			} else {
				but2.setText(getResources().getIdentifier("btn_vs_WideInterval", "string", packageName));
			}
			if (hasCover) {
				but3.setText(getResources().getIdentifier("btn_vs_HaveCover", "string", packageName));
			} else {
				but3.setText(getResources().getIdentifier("btn_vs_NonCover", "string", packageName));
			}
			if (curlMode) {
				but4.setText(getResources().getIdentifier("btn_vs_Curl", "string", packageName));
			} else {
				but4.setText(getResources().getIdentifier("btn_vs_Slide", "string", packageName));
			}
			if (freeScroll) {
				but5.setText(getResources().getIdentifier("btn_vs_FreeScroll", "string", packageName));
			} else {
				but5.setText(getResources().getIdentifier("btn_vs_PageScroll", "string", packageName));
			}
		}
	}

	/**
	 * Render task currently running; startPageLoad starts no new one while it is set, and close
	 * waits for it to become null.
	 */
	Runnable nextLoadTask;

	/**
	 * Starts at most one render thread per call, in priority order: current spread, its zoomed
	 * detail, next spread, its detail, previous spread, its detail. Detail renders run only while
	 * zoomedIn and the spread is visible.
	 */
	final void startPageLoad()
	{
		if (nextLoadTask != null || pageSource == null) {
			return;
		}
		int page = currentPage;
		if (curPageIndexes[0] == unsetValue) {
			nextLoadTask = new RenderPageRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (curPairBitmap == null && zoomedIn && zoomView.visiblePageRect(page) != null) {
			nextLoadTask = new RenderPageWithBoundsRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (nextPageIndexes[0] == unsetValue) {
			nextLoadTask = new RenderNextPageRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (nextPairBitmap == null && zoomedIn && zoomView.visiblePageRect(page + 1) != null) {
			nextLoadTask = new RenderNextPageWithBoundsRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (prevPageIndexes[0] == unsetValue) {
			nextLoadTask = new RenderPrevPageRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (prevPairBitmap == null && zoomedIn && zoomView.visiblePageRect(page - 1) != null) {
			nextLoadTask = new RenderPrevPageWithBoundsRunnable(this, page);
			(new Thread(nextLoadTask)).start();
		} else if (loadPending) {
			// With everything loaded, a request flagged by refresh buys one more pass; otherwise
			// the load cycle ends.
			loadPending = false;
		} else {
			handler.removeCallbacks(pageLoadRunnable);
			pageLoadRunnable = null;
			DebugLog.log("DocImage", "LoadEnd");
		}
	}

	/**
	 * Shows or hides the controls; alwaysShowControls keeps the outer layout visible, but the
	 * label, seek bar and option frames still follow fVisible.
	 */
	final void setControllPannelVisible(boolean fVisible)
	{
		if (alwaysShowControls) {
			mainLayout.setVisibility(View.VISIBLE);
		} else if (fVisible) {
			mainLayout.setVisibility(View.VISIBLE);
		} else {
			mainLayout.setVisibility(View.INVISIBLE);
		}
		if (fVisible) {
			pageLabelFrame.setVisibility(View.VISIBLE);
			seekBarFrame.setVisibility(View.VISIBLE);
			optionFrame.setVisibility(View.VISIBLE);
		} else {
			pageLabelFrame.setVisibility(View.INVISIBLE);
			seekBarFrame.setVisibility(View.INVISIBLE);
			optionFrame.setVisibility(View.INVISIBLE);
		}
		controlsVisible = fVisible;
	}

	/**
	 * Curling needs both the argument and the book option; the zoom view is hidden while curling
	 * so the curl view beneath shows.
	 */
	private void setCurlMode(boolean fCurlMode)
	{
		if (fCurlMode && curlMode) {
			zoomView.setVisibility(View.INVISIBLE);
			curlEnabled = true;
		} else {
			zoomView.setVisibility(View.VISIBLE);
			curlEnabled = false;
		}
	}

	/**
	 * Preview task running; like nextLoadTask it blocks new ones, and close waits for it to become
	 * null.
	 */
	Runnable preloadTask;

	/**
	 * Starts at most one pane-1 render for the current, next or previous spread, whichever comes
	 * first without one, and does nothing once all three have one.
	 */
	final void startPreloadTask()
	{
		if (preloadTask != null || pageSource == null) {
			return;
		}
		int page = currentPage;
		if (curPageIndexes[1] == unsetValue) {
			preloadTask = new RenderThumbnailRunnable(this, page);
			(new Thread(preloadTask)).start();
		} else if (nextPageIndexes[1] == unsetValue) {
			preloadTask = new RenderNextThumbnailRunnable(this, page);
			(new Thread(preloadTask)).start();
		} else if (prevPageIndexes[1] == unsetValue) {
			preloadTask = new RenderPrevThumbnailRunnable(this, page);
			(new Thread(preloadTask)).start();
		}
	}

	/** Moves the cached bitmaps into the slots around the new current spread. */
	private void shiftBitmaps()
	{
		// Rotates the three slots after currentPage changes: each slot takes whichever old slot
		// held its spread, keeps its content if already right, or is blanked.
		Bitmap prevPage, curPage, nextPage;
		Bitmap prevPair, curPair, nextPair;
		RectF prevRect, curRect, nextRect;
		int[] prevPageIndexes, curPageIndexes, nextPageIndexes;
		boolean fPageTurned;
		int targetPage = currentPage - 1, keepPage = currentPage, forwardPage = currentPage + 1;

		// The old state is copied first, because the fields are overwritten in place while later
		// checks still read the old values.
		prevPageIndexes = this.prevPageIndexes.clone();
		curPageIndexes = this.curPageIndexes.clone();
		nextPageIndexes = this.nextPageIndexes.clone();
		prevPage = prevPageBitmap;
		curPage = curPageBitmap;
		nextPage = nextPageBitmap;
		prevPair = prevPairBitmap;
		curPair = curPairBitmap;
		nextPair = nextPairBitmap;
		prevRect = prevPairRect;
		curRect =  curPairRect;
		nextRect = nextPairRect;
		// Example: moving from spread 5 to 6, the old current slot (5) becomes previous, the old
		// next slot (6) becomes current, and spread 7 is blanked until rendered.
		if (targetPage == curPageIndexes[0] || targetPage == curPageIndexes[1]) {
			prevPageBitmap = curPage;
			prevPairBitmap = curPair;
			prevPairRect = curRect;
			this.prevPageIndexes = curPageIndexes.clone();
		} else if (targetPage == nextPageIndexes[0] || targetPage == nextPageIndexes[1]) {
			prevPageBitmap = nextPage;
			prevPairBitmap = nextPair;
			prevPairRect = nextRect;
			this.prevPageIndexes = nextPageIndexes.clone();
		} else if (targetPage != prevPageIndexes[0] && targetPage != prevPageIndexes[1]) {
			prevPageBitmap = blankBitmap;
			prevPairBitmap = null;
			prevPairRect = null;
			this.prevPageIndexes[0] = unsetValue;
			this.prevPageIndexes[1] = unsetValue;
		}
		if (keepPage == prevPageIndexes[0] || keepPage == prevPageIndexes[1]) {
			curPageBitmap = prevPage;
			curPairBitmap = prevPair;
			curPairRect = prevRect;
			this.curPageIndexes = prevPageIndexes.clone();
			fPageTurned = true;
		} else if (keepPage == nextPageIndexes[0] || keepPage == nextPageIndexes[1]) {
			curPageBitmap = nextPage;
			curPairBitmap = nextPair;
			curPairRect = nextRect;
			this.curPageIndexes = nextPageIndexes.clone();
			fPageTurned = true;
		} else if (keepPage != curPageIndexes[0] && keepPage != curPageIndexes[1]) {
			curPageBitmap = blankBitmap;
			curPairBitmap = null;
			curPairRect = null;
			this.curPageIndexes[0] = unsetValue;
			this.curPageIndexes[1] = unsetValue;
			fPageTurned = true;
		} else {
			fPageTurned = false;
		}
		if (forwardPage == prevPageIndexes[0] || forwardPage == prevPageIndexes[1]) {
			nextPageBitmap = prevPage;
			nextPairBitmap = prevPair;
			nextPairRect = prevRect;
			this.nextPageIndexes = prevPageIndexes.clone();
		} else if (forwardPage == curPageIndexes[0] || forwardPage == curPageIndexes[1]) {
			nextPageBitmap = curPage;
			nextPairBitmap = curPair;
			nextPairRect = curRect;
			this.nextPageIndexes = curPageIndexes.clone();
		} else if (forwardPage != nextPageIndexes[0] && forwardPage != nextPageIndexes[1]) {
			nextPageBitmap = blankBitmap;
			nextPairBitmap = null;
			nextPairRect = null;
			this.nextPageIndexes[0] = unsetValue;
			this.nextPageIndexes[1] = unsetValue;
		}
		// A changed current slot redraws and saves the page through scrollByPages(0).
		if (fPageTurned) {
			scrollByPages(0);
		}
	}

	/**
	 * Creates the thumbnail strip shown while seeking, sized to the space between page label and
	 * seek bar less 18 dp, at most 200 dp.
	 */
	private void showThumbStrip()
	{
		seekThumbFrame.setVisibility(VISIBLE);
		thumbStrip = new PageStripView(getContext());
		thumbStrip.document = this.document;
		thumbStrip.renderer = this.pageSource;
		thumbStrip.loadThumbsSynchronously = true;
		thumbStrip.setBackgroundColor(Color.TRANSPARENT);
		int availY = seekBarFrame.getTop() - pageLabelFrame.getBottom() - (int)(18 * density);
		int maxHeight = (int)(200 * density);
		if (availY >= maxHeight) {
			availY = maxHeight;
		}
		seekThumbFrame.addView(thumbStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, availY));
	}

	private void hideThumbStrip()
	{
		seekThumbFrame.removeView(thumbStrip);
		thumbStrip = null;
		seekThumbFrame.setVisibility(INVISIBLE);
	}

	/**
	 * Sizes the minimap and places it 30 px from the left and 10 px above the seek bar frame.
	 */
	private void layoutMiniMap()
	{
		int rectWidth, rectHeight;
		float miniMapScale;
		// The minimap's longer side is 130 dp. Its scale is stored in highlightView.miniMapScale for
		// showHighlight.
		float maxHeight = density * 130;

		// Example at density 2: a 1000 x 700 spread gives a 260 px long side, scale 0.26 and a 260
		// x 182 rectangle.
		if (pageWidth <= pageHeight) {
			miniMapScale = maxHeight / pageHeight;
			rectHeight = (int)maxHeight;
			rectWidth = (int)(pageWidth * miniMapScale);
		} else {
			miniMapScale = maxHeight / pageWidth;
			rectWidth = (int)maxHeight;
			rectHeight = (int)(pageHeight * miniMapScale);
		}
		int rectTop = seekBarFrame.getTop() - rectHeight - 10;
		highlightView.layout(30, rectTop, rectWidth + 30, rectHeight + rectTop);
		highlightView.miniMapScale = miniMapScale;
	}


	/**
	 * Opens a book: creates the renderer for engineType, opens it, copies the book's stored
	 * options and loads page labels and links. Returns 0 on success, 1 when no renderer is
	 * created, or the renderer's nonzero open result, leaving pageSource null on failure.
	 */
	public int openDocument(BookItem doc) {
		document = doc;
		pageSource = PageRenderer.create(document, engineType);
		if (pageSource == null) {
			return 1;
		}
		pageSource.setSettings(this);
		pageSource.setKey(cmapsPath);
		int result = pageSource.open((Context) host, document);
		if (result != 0) {
			pageSource = null;
			return result;
		}
		// applySettings is not called here; onSizeChanged runs it once the view has a size.
		doublePage = (document.doublePage != 0);
		hasCover = (document.firstIsCover != 0);
		direction = document.direction;
		pageGap = document.docMargin;
		curlMode = (document.curlMode != 0);
		freeScroll = (document.freeScroll != 0);
		reloadPageNames();
		reloadLinkAnnots();
		return 0;
	}

	/**
	 * Marks the view closed, cancels the renderer and stops the load cycle, then spins until
	 * nextLoadTask and preloadTask are both null before closing the renderer and dropping host.
	 */
	public void close() {
		closed = true;
		if (pageSource != null) {
			pageSource.cancelled = true;
			handler.removeCallbacks(pageLoadRunnable);
			// wait for the loader threads to finish
			while (nextLoadTask != null || preloadTask != null) {
			}
			pageSource.close();
			pageSource.setSettings(null);
			pageSource = null;
			DebugLog.log("documentFile", "Close");
		}
		pageLoadRunnable = null;
		host = null;
	}

	/**
	 * Action 1 zooms in at the last down point and leaves curl mode. Action 2, after a pinch in
	 * curl mode, snaps a zoom at or below 1.05 back to 1 and resumes curling, enables zoom mode
	 * above that, and reports any change. Action 4 leaves curl mode for the zoom view. Every call
	 * redraws.
	 */
	public void handleAction(int action)
	{
		if (action == 1) {
			setZoomMode(false);
			setCurlMode(false);
			zoomView.zoomToFit(downX, downY, 8);
			// Reported as a change from 1 to 2 whatever zoom zoomToFit reaches.
			host.onZoomChanged(1.0f, 2.0f);
		}
		if (action == 2 && curlMode) {
			if (zoomView.zoom <= 1.05f) {
				zoomView.zoom = 1.0f;
				setZoomMode(false);
				curlView.invalidatePages(0);
				setCurlMode(true);
			} else {
				setZoomMode(true);
			}
			if (pinchStartScale != zoomView.zoom) {
				host.onZoomChanged(pinchStartScale, zoomView.zoom);
			}
		}
		if (action == 4) {
			setZoomMode(false);
			setCurlMode(false);
		}
		zoomView.redrawFromTask(0);
	}

	/**
	 * anypage is a document page; while the view has no size it is only stored in pendingMove.
	 */
	public void moveDocPage(int anypage, final int animate) {
		DebugLog.log("MainView", "moveDocPage:" + anypage + " anime:" + animate);
		if ((viewWidth * viewHeight) == 0) {
			pendingMove = anypage;
		} else {
			animateToPage(spreadOf(anypage), animate);
		}
	}

	/**
	 * Draws strokes for the spread at currentPage + offset into pageBounds, with the second pane
	 * shifted right by one pane width.
	 */
	public void drawPageStrokes(final Canvas ctx, int offset, RectF pageBounds)
	{
		if (ctx == null) {
			return;
		}
		if (annotStrokes == null) {
			return;
		}
		int spreadPageIndex = toPageIndex(currentPage + offset);
		int pageIndex1 = spreadPageIndex + (direction == 1 && pagesPerSpread > 1 ? 1 : 0);
		int pageIndex2 = spreadPageIndex + (direction == 1 && pagesPerSpread > 1 ? 0 : 1);
		drawStrokes(ctx, pageIndex1, pageBounds, 0, 0);
		if (pagesPerSpread > 1) {
			drawStrokes(ctx, pageIndex2, pageBounds, pageWidth / pagesPerSpread, 0);
		}
	}

	/**
	 * Moves the minimap highlight to the visible area. pageRect is in zoomed spread pixels, so it
	 * is scaled by miniMapScale / zoom: at scale 0.26 and zoom 2, left 400 becomes 52. At zoom 1
	 * nothing happens unless a highlight is already shown.
	 */
	public void showHighlight(RectF pageRect)
	{
		RectF bounds;
		float rate;

		float scale = highlightView.miniMapScale;
		if (zoomView.zoom != 1.0f || highlightView.highlightRect != null) {
			if (pageRect != null) {
				highlightView.clearAnimation();
				rate = scale / zoomView.zoom;
				bounds = new RectF(pageRect.left * rate, pageRect.top * rate, pageRect.right * rate, rate * pageRect.bottom);
				highlightView.highlightRect = bounds;
				highlightView.invalidate();
				highlightView.fadeOut();
			}
		}
	}

	/**
	 * Zoom mode is forced off at zoom 1. Pair bitmaps are dropped because they belong to the old
	 * zoom, and refresh restarts loading when zoomed.
	 */
	public void setZoomMode(boolean fZoomed)
	{
		zoomedIn = fZoomed;
		if (zoomView.zoom == 1.0f) {
			zoomedIn = false;
		}
		prevPairBitmap = null;
		curPairBitmap = null;
		nextPairBitmap = null;
		if (zoomedIn) {
			refresh();
		}
	}

	/**
	 * Works like drawPageStrokes for link boxes and returns the number drawn, or 0 without a
	 * canvas or renderer.
	 */
	public int drawPageLinks(Canvas ctx, int offset, RectF pageBounds)
	{
		int count = 0;
		if (ctx == null) {
			return 0;
		}
		if (pageSource == null) {
			return 0;
		}
		int spreadPageIndex = toPageIndex(currentPage + offset);
		int pageIndex1 = spreadPageIndex + (direction == 1 && pagesPerSpread > 1 ? 1 : 0);
		int pageIndex2 = spreadPageIndex + (direction == 1 && pagesPerSpread > 1 ? 0 : 1);
		count += drawLinkBoxes(ctx, pageIndex1, pageBounds, 0, 0);
		if (pagesPerSpread > 1) {
			count += drawLinkBoxes(ctx, pageIndex2, pageBounds, pageWidth / pagesPerSpread, 0);
		}
		return count;
	}

	/**
	 * Turns forward one spread, ignored while editing figures or animating. In curl mode it plays
	 * the same curl as a tap at the bottom right corner; otherwise a zoomed view turns within
	 * zoomView and an unzoomed one goes to the next spread.
	 */
	public void goNext()
	{
		if (figureEditing || curlView.animating || zoomView.animating) {
			return;
		}
		if (curlMode && curlEnabled && currentPage < spreadCount) {
			RectF rcPage = curlView.curlRenderer.pageRect(2);
			curlView.touch.set(viewWidth, viewHeight);
			curlView.curlRenderer.toRendererCoords(curlView.touch);
			setControllPannelVisible(false);
			overlayView.setBlinking(false);
			curlView.startCurl(2);
			curlView.fromPoint.set(curlView.touch);
			curlView.fromPoint.x = rcPage.right;
			curlView.animationStart = System.currentTimeMillis();
			curlView.toPoint.set(curlView.touch);
			curlView.toPoint.x = rcPage.left;
			curlView.phase = 1;
			curlView.animating = true;
			curlView.requestRender();
		} else {
			setControllPannelVisible(false);
			if (zoomView.zoom > 1.0f) {
				zoomView.turnPage(true, 8);
			} else {
				if (currentPage < spreadCount) {
					this.animateToPage(currentPage + 1, 8);
				}
			}
		}
	}

	/**
	 * Moves dir spreads through animateToPage with mode 0; out-of-range targets are ignored, and
	 * overlay blinking resumes either way.
	 */
	protected void movePages(int dir)
	{
		if (dir != 0) {
			int page = currentPage + dir;
			if (page > 0 && page <= spreadCount) {
				animateToPage(page, 0);
			}
		}
		overlayView.setBlinking(true);
	}

	/**
	 * spreadIndex is a spread number; mode is passed on to zoomView.goToPage.
	 */
	public void animateToPage(int spreadIndex, int mode)
	{
		zoomView.goToPage(spreadIndex, mode);
	}

	/**
	 * Swaps the book shown by an open view, so pageSource must exist. Options are reloaded and the
	 * layout reapplied, but nothing is saved.
	 */
	public void setDocument(BookItem doc) {
		document = doc;
		pageSource.book = document;
		doublePage = (document.doublePage != 0);
		hasCover = (document.firstIsCover != 0);
		direction = document.direction;
		pageGap = document.docMargin;
		curlMode = (document.curlMode != 0);
		freeScroll = (document.freeScroll != 0);
		applySettings();
		relayoutViews();
	}

	/** Получает номер разворота (страницы) для соответствующей страницы по номеру страницы документа */
	public int spreadOf(int documentPageIndex)
	{
		// Integer division maps both pages of a spread to one index. In direction 0 with a cover
		// in two-page mode, page 4 gives (1 + 4 - 1) / 2 + 1 = 3; direction 1 counts spreads from
		// the last page.
		int spreadIndex;
		if (direction == 1) {
			spreadIndex = (document.totalPage - documentPageIndex + pageOffset) / pagesPerSpread + 1;
		} else {
			spreadIndex = (pageOffset + documentPageIndex - 1) / pagesPerSpread + 1;
		}
		return spreadIndex;
	}

	/**
	 * Mirror of goNext: the curl starts as a tap at the bottom left would, from 1.5 times the left
	 * edge.
	 */
	public void goPrev()
	{
		if (figureEditing || curlView.animating || zoomView.animating) {
			return;
		}
		if (curlMode && curlEnabled && currentPage > 1) {
			RectF rcPage = curlView.curlRenderer.pageRect(2);
			curlView.touch.set(0, viewHeight);
			curlView.curlRenderer.toRendererCoords(curlView.touch);
			setControllPannelVisible(false);
			overlayView.setBlinking(false);
			curlView.startCurl(1);
			curlView.fromPoint.set(curlView.touch);
			curlView.fromPoint.x = rcPage.left * 1.5f;
			curlView.animationStart = System.currentTimeMillis();
			curlView.toPoint.set(curlView.touch);
			curlView.toPoint.x = curlView.curlRenderer.pageRect(2).right;
			curlView.phase = 2;
			curlView.animating = true;
			curlView.requestRender();
		} else {
			setControllPannelVisible(false);
			if (zoomView.zoom > 1.0f) {
				zoomView.turnPage(false, 8);
			} else {
				if (currentPage > 1) {
					this.animateToPage(currentPage - 1, 8);
				}
			}
		}
	}

	/**
	 * First document page of a spread, clamped to 1..totalPage so padding positions map to the
	 * nearest real page. Example: spread 1 with a cover gives 0, returned as 1.
	 */
	public int pageNumber(int spreadIndex)
	{
		int pageIndex = toPageIndex(spreadIndex);
		if (pageIndex <= 0) {
			pageIndex = 1;
		}
		if (pageIndex > document.totalPage) {
			pageIndex = document.totalPage;
		}
		return pageIndex;
	}

	/**
	 * Applies currentPage: rotates the bitmap slots, shows the spinner when the current spread is
	 * missing, updates label, history and seek bar, and starts or extends the load cycle. While
	 * seeking only the first two steps run.
	 */
	public void refresh()
	{
		shiftBitmaps();
		if (curPageIndexes[0] == unsetValue) {
			progressSpinner.setVisibility(VISIBLE);
		}
		if (seeking) {
			return;
		}
		if (lastShownPage != currentPage) {
			pageLabelView.setText(pageLabel(currentPage));
			lastShownPage = currentPage;
			recordHistory();
		}
		// Older platforms set the seek bar progress 100 ms later through UpdateProgressRunnable.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.handler.postDelayed(new UpdateProgressRunnable(this), 100L);
		} else {
			pageSeekBar.setProgress(currentPage - 1);
		}
		// A cycle already running is only flagged, so startPageLoad makes one more pass.
		if (pageLoadRunnable != null) {
			loadPending = true;
		} else {
			DebugLog.log("DocImage", "LoadStart:" + this.getWidth());
			pageLoadRunnable = new PeriodicUpdateRunnable(this);
			handler.post(pageLoadRunnable);
		}
	}

	/** Transforms spread number (position in the current screen state)
	 * 	into document page index (absolute page number). */
	public int toPageIndex(int spreadIndex)
	{
		// In direction 0 with a cover in two-page mode, spread 3 gives (3 - 1) * 2 - 1 + 1 = 4. A
		// result of 0 or above totalPage stands for a padding pane.
		return direction == 1 ? (document.totalPage - pagesPerSpread * spreadIndex + pageOffset + 1) :
			(spreadIndex - 1) * pagesPerSpread - pageOffset + 1;
	}

	/* Reparses page names for the book stored internally. */
	public void reloadPageNames() {
		if (pageNames != null) {
			pageNames.clear();
		}
		pageNames = getAryNombre();
		// pageLabel goes through pageNumber's clamp, so the label is valid even before currentPage
		// is set.
		String pageFormat = pageLabel(currentPage);
		pageLabelView.setText(pageFormat);
	}

	/** Parses linkannot.txt from the document directory */
	public void reloadLinkAnnots() {
		if (linkAnnots != null) {
			linkAnnots.clear();
		}
		// Renderer links loaded earlier are discarded with the old lists, and prefetchPage fetches
		// them again on demand.
		linkAnnots = getAryLinkAnnot();
		invalidateOverlay();
	}

	/* Turn Figure button on */
	public void enableFigureButton() {
		// Also clears the bitmap slots and refreshes so every page is rendered again.
		final Button but = (Button)findViewById(getResources().getIdentifier("view_button_figure", "id", packageName));
		but.setEnabled(true);
		resetBitmaps();
		refresh();
	}

	public void invalidateOverlay() {
		overlayView.invalidate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		DebugLog.log(logTag, "onAttachedToWindow");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		DebugLog.log(logTag, "onConfigurationChanged");
		// A curl in progress is abandoned by resetting its mode.
		if (curlView.mode != 0) {
			curlView.mode = 0;
		}
		if (figureEditing) {
			setFigureEditMode(false);
		}
		// The figure editor is rebuilt for the new configuration at the same child index, keeping
		// its stacking order.
		int index = indexOfChild(figureEditView);
		removeView(figureEditView);
		figureEditView = new FigureEditView(getContext().getApplicationContext());
		figureEditView.mainView = this;
		figureEditView.setVisibility(View.INVISIBLE);
		addView(figureEditView, index);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		DebugLog.log(logTag, "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	/**
	 * Lays out overlays, header bar, minimap and spinner by hand, measures the translucent bars,
	 * then returns to the saved page.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		DebugLog.log("MainView", "onLayout r" + right + " b" + bottom + " flg:" + changed);
		int width = right - left;
		int height = bottom - top;
		mainLayout.layout(0, 0, width, height);
		overlayView.layout(0, 0, width, height);
		// The header bar is 3 dp tall across the top.
		headerBarView.layout(0, 0, width, (int)(3 * density));
		layoutMiniMap();
		int spinnerSize = (int)(20 * density);
		int centerX = width / 2 - spinnerSize / 2;
		int centerY = height / 2 - spinnerSize / 2;
		progressSpinner.layout(centerX, centerY, centerX + spinnerSize, spinnerSize + centerY);
		LinearLayout topBar = (LinearLayout)findViewById(getResources().getIdentifier("titleBarTranslucent", "id", packageName));
		// Bar heights are recorded in the public fields on every pass.
		titleBarHeight = topBar.getBottom() - topBar.getTop();
		topBar.setOnClickListener(new EmptyClickListener(this));
		LinearLayout bottomBar = (LinearLayout)findViewById(getResources().getIdentifier("toolBarTranslucent", "id", packageName));
		toolBarHeight = bottomBar.getBottom() - bottomBar.getTop();
		bottomBar.setOnClickListener(new DummyClickListener(this));
		zoomView.updateScrollLimits();
		setControllPannelVisible(controlsVisible);
		// Every layout pass moves back to the saved page. savePage keeps document.lastReadPage
		// current, so this lands on the page being read. A saved value below 1 means page 1.
		pendingMove = document.lastReadPage;
		if (pendingMove < 1) {
			pendingMove = 1;
		}
		moveDocPage(pendingMove, 0);
		// A zoomed view re-enters zoom mode after layout.
		if (zoomView.zoom > 1.0f) {
			setZoomMode(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DebugLog.log("MainView",
			"onMeasure \uff57" + widthMeasureSpec + " \uff48" + heightMeasureSpec +
			" mode:" + MeasureSpec.getMode(widthMeasureSpec));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		DebugLog.log(logTag, "onProgressChanged" + progress + ":" + fromUser);
		// Only user changes update the label and preview; the page itself changes in
		// onStopTrackingTouch. Progress is 0-based and spreads are 1-based.
		if (fromUser) {
			host.onPageSeek(0, seekBar.getProgress() + 1);
			String pageFormat = pageLabel(progress + 1);
			pageLabelView.setText(pageFormat);
			updateThumbPreview(pageNumber(seekBar.getProgress() + 1));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.log("MainView", "onSizeChanged" + w + "x" + h);
		// Before a document is open only the controls are laid out; afterwards the new size
		// reapplies settings, which may change pagesPerSpread on rotation.
		if (pageSource == null) {
			mainLayout.layout(0, 0, w, h);
		} else {
			viewWidth = w;
			viewHeight = h;
			applySettings();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		host.onPageSeek(1, seekBar.getProgress() + 1);
		// seeking stops refresh from overwriting the label while the strip is shown.
		seeking = true;
		showThumbStrip();
		updateThumbPreview(pageNumber(seekBar.getProgress() + 1));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		host.onPageSeek(2, seekBar.getProgress() + 1);
		seeking = false;
		hideThumbStrip();
		// Goes to the chosen spread with mode 0.
		animateToPage(seekBar.getProgress() + 1, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pen input takes precedence, then curling when both curl flags are set, and otherwise
		// slide handling.
		if (figureEditing) {
			return onPenTouch(v, event);
		} else if (curlMode && curlEnabled) {
			return onCurlTouch(v, event);
		} else {
			return onSlideTouch(v, event);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		DebugLog.log(logTag, "onVisibilityChanged");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		DebugLog.log(logTag, "onWindowFocusChanged " + hasWindowFocus);
		// The overlay blinks only while the window has focus.
		if (hasWindowFocus) {
			overlayView.setBlinking(true);
		} else {
			overlayView.clearAnimation();
			overlayView.setAnimation(null);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		DebugLog.log(logTag, "onWindowVisibilityChanged");
	}

	/**
	 * Entering turns curling off and hides the controls so the zoom view shows while drawing.
	 * Leaving calls handleAction(2) with pinchStartScale equal to the zoom, so no zoom change is
	 * reported, and curl mode may resume.
	 */
	public void setFigureEditMode(boolean enable)
	{
		figureEditing = enable;
		if (enable) {
			setControllPannelVisible(false);
			mainLayout.setVisibility(View.INVISIBLE);
			overlayView.setBlinking(false);
			figureEditView.setVisibility(View.VISIBLE);
			figureEditView.penPanel.setVisibility(View.VISIBLE);
			setCurlMode(false);
		} else {
			pinchStartScale = zoomView.zoom;
			handleAction(2);
			setControllPannelVisible(true);
			mainLayout.setVisibility(View.VISIBLE);
			figureEditView.setVisibility(View.INVISIBLE);
			overlayView.setBlinking(true);
			host.endFigureEdit();
		}
	}

	public void setPageSeekMode(boolean fSeekMode)
	{
		// Seek mode is active only at zoom 1; leaving it refreshes the view.
		boolean fSeekEnabled = fSeekMode && zoomView.zoom == 1.0f;
		if (pageSeekActive && !fSeekEnabled) {
			refresh();
		}
		pageSeekActive = fSeekEnabled;
	}

}
