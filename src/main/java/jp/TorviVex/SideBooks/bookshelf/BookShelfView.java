/*
 * A vertically scrolling bookshelf that arranges book and folder icons in rows over a tiled
 * background with a shelf-shadow tile, keeping one label, "new" mark and checkbox view per book in
 * maps keyed by bookId. onSizeChanged drives the setup order: record the size, build the tiles in
 * loadBackgroundTiles, position everything in layoutItems, then start a background cover load,
 * which scrolling also triggers. Touches on icons highlight them and report taps or selection
 * toggles to the ShelfListener. A second finger starts pinch mode: the scale is previewed through
 * ScaledContainer and, on release, folded into baseScale, after which the shelf is rebuilt and the
 * icons slide from their old positions. The constructor needs a context that is both an Activity
 * and a ShelfListener.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;

public class BookShelfView extends ScrollView implements View.OnTouchListener {

	/**
	 * Duration in milliseconds of the highlight fade started from the touch handling and from
	 * onVisibilityChanged.
	 */
	public static long animationDuration = 300L;

	// モデル定義
	Handler handler = new Handler();
	/**
	 * scheduleCoverLoad treats a non-null value as a load in progress; nothing in this class sets
	 * it back to null.
	 */
	Runnable coverLoadTask = null;
	/**
	 * The ClearSelectionTask posted 600 ms after a touch lands on an icon; every later touch phase
	 * removes it from the handler first.
	 */
	Runnable longPressTask = null;

	/**
	 * Order in this list is layout order; labelViews, markViews and checkViews map each item's
	 * bookId to its companion views, so a duplicate bookId replaces the earlier entry in those
	 * maps.
	 */
	ArrayList<BookIconView> items = new ArrayList<BookIconView>();
	HashMap labelViews = new HashMap();
	HashMap markViews = new HashMap();
	private HashMap checkViews = new HashMap();

	/**
	 * Set by any touch event on a non-separator icon and cleared by a completed tap, a move past
	 * the slop, a cancel or a second finger.
	 */
	BookItem pressedBook = null;
	// 縮小率
	public float baseScale;
	boolean pinching;
	private float pinchStartSpread;
	private float pinchStartScale;
	/**
	 * Bounds on baseScale * pinchScale, enforced only inside the pinch move handling.
	 */
	public float maxScale = 4.0f;
	public float minScale = 0.7f;
	/**
	 * Transient pinch factor; it is 1 whenever no pinch is in progress.
	 */
	private float pinchScale = 1;
	private int viewWidth;
	/**
	 * Copied from viewWidth in loadBackgroundTiles; layoutItems does nothing while it is 0 or
	 * less, so nothing is placed before the first size is known.
	 */
	private float contentWidth;
	/**
	 * Unscaled metrics: shelfHeight is one row, coverHeight is both the icon side and the grid
	 * cell width, and labelHeight is the label strip drawn inside the shadow tile.
	 */
	private float labelPadding = 8;
	private float shadowGradientHeight = 90;

	int viewHeight;
	private float shelfHeight = 120;
	private float coverHeight = 96;
	private float labelHeight = 14;
	private float labelTextSize = 18;
	private int rowCount;
	int lastScrollY = 0;

	// 縮小画像のキャッシュ
	private Bitmap backgroundTile;
	private Bitmap shadowTile;
	private Bitmap defaultCover;
	private Bitmap folderIcon;

	public Bitmap markBitmap;
	public Bitmap checkedBitmap;
	public Bitmap uncheckedBitmap;
	public Bitmap overlayBitmap;

	// イベントリソース
	ShelfListener listener;
	private View dragHighlight;
	private float touchDownX;
	private float touchDownY;
	private Paint shadowPaint = new Paint();
	/**
	 * Records that a cover load was requested while another was still marked as running.
	 */
	boolean coverLoadPending = false;
	boolean detached = false;
	private ScaledContainer shelfLayout;
	/**
	 * Value 1 means check mode, where taps toggle isSelected and checkboxes are drawn; any other
	 * value clears every selection in updateCheckMarks.
	 */
	public int selectionMode = 0;
	public boolean overlayEnabled = false;
	boolean labelsVisible = true;
	public boolean drawFrame = true;

	private float scaledDensity;
	private String packageName;
	private ImageView overlayImage;

	/**
	 * Builds one row-tall tile, contentWidth wide, in three bands: a black-to-transparent gradient
	 * above the label strip, the label strip filled with a squeezed copy of the rotated wall
	 * bitmap and then darkened, and a bottom band of the plain rotated wall. At baseScale 1 the
	 * bands span 0–98, 98–112 and 112–120.
	 */
	private Bitmap createBackShadow(Bitmap wallBitmap) {
		// The rotation swaps the bitmap's width and height, so all later sizes refer to the
		// rotated image.
		wallBitmap = rotateBitmap(wallBitmap, 90);
		Bitmap shadow = Bitmap.createBitmap((int) contentWidth, (int) (shelfHeight * baseScale),
				Bitmap.Config.ARGB_8888);
		shadow.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(shadow);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		canvas.save();
		canvas.clipRect(0, 0, contentWidth, (shelfHeight - labelPadding - labelHeight) * baseScale);
		paint.setShader(new LinearGradient(0, 0, 0, shadowGradientHeight * baseScale, new int[] {
				0xb2000000, 0x00000000 }, null, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
		canvas.restore();

		paint.setShader(null);
		canvas.save();
		// The whole rotated image is scaled into one sixth of its height; for example, 300 pixels
		// tall becomes 50, and this block is then tiled across the strip.
		Bitmap block = Bitmap.createBitmap(wallBitmap.getWidth(),
				wallBitmap.getHeight() / 6, Bitmap.Config.ARGB_8888);
		new Canvas(block).drawBitmap(wallBitmap, new Rect(0, 0, wallBitmap.getWidth(), wallBitmap.getHeight()),
				new Rect(0, 0, block.getWidth(), block.getHeight()), paint);
		paint.setShader(new BitmapShader(block, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.clipRect(0, (shelfHeight - labelPadding - labelHeight) * baseScale, contentWidth,
				(shelfHeight - labelPadding) * baseScale);
		canvas.drawPaint(paint);
		paint.setShader(new LinearGradient(0, (shelfHeight - labelPadding - labelHeight) * baseScale, 0,
				(shelfHeight - labelPadding) * baseScale, new int[] {
						0x80000000, 0x4c000000 }, null, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
		canvas.restore();

		canvas.save();
		paint.setShader(new BitmapShader(wallBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.clipRect(0, (shelfHeight - labelPadding) * baseScale, contentWidth, shelfHeight * baseScale);
		canvas.drawPaint(paint);
		canvas.restore();
		return shadow;
	}

	/**
	 * Returns a new filtered bitmap; Bitmap.createBitmap with a matrix sizes it to the rotated
	 * bounds.
	 */
	private Bitmap rotateBitmap(Bitmap image, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}


	/**
	 * Fits the source into (width - offset) by (height - offset), keeping the aspect ratio against
	 * the longer side. It then adds offset to both sides, draws the alpha mask at (offset, 0) with
	 * alpha 100 and the cover over it at (0, offset). For width = height = 100, offset 4 and a
	 * 200x100 source, the cover becomes 96x48 and the result 100x52. It returns null for a null
	 * source or when any allocation throws OutOfMemoryError.
	 */
	Bitmap createDropShadow(Bitmap src_bitmap, int width, int height,
			int offset) {
		Bitmap dst_bitmap = null;
		if(src_bitmap != null)
		{
			int dst_width = width - offset;
			int dst_height = height - offset;
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();
			// Integer division truncates, so the shorter side can lose up to one pixel.
			if (src_width > src_height) {
				dst_height = src_height * dst_width / src_width;
			} else {
				dst_width = src_width * dst_height / src_height;
			}
			Bitmap cover = null;
			Bitmap mask = null;
			try {
				cover = Bitmap.createScaledBitmap(src_bitmap, (int) dst_width,
						(int) dst_height, true);
			} catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError","bookShelfVisual:createDropShadow createScaledBitmap");
				return dst_bitmap;
			}
			try {
				mask = cover.extractAlpha();
				dst_width += offset;
				dst_height += offset;
			} catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError","bookShelfVisual:createDropShadow extractAlpha");
				return dst_bitmap;
			}
			try {
				dst_bitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				DebugLog.log("OutOfMemoryError","bookShelfVisual:createDropShadow createBitmap");
				return dst_bitmap;
			}
			Canvas canvas = new Canvas(dst_bitmap);
			shadowPaint.reset();
			shadowPaint.setAlpha(100);
			canvas.drawBitmap(mask, (float) offset, (float) 0, shadowPaint);
			shadowPaint.reset();
			canvas.drawBitmap(cover, (float) 0, (float) offset,
					shadowPaint);
		}
		return dst_bitmap;
	}

	/**
	 * Chooses a placeholder by isFolder: 1 gives the folder icon, 0 gives the default or locked
	 * cover, and any other value gives null. The folder icon and the default cover are cached
	 * after the first decode with that call's sizes, so the first folder's isLocal decides the
	 * icon for every later folder. The local folder icon is not passed through createDropShadow.
	 */
	Bitmap getCoverBitmap(BookItem item, int item_width, int item_height, int offset) {
		Bitmap dst_bitmap = null;
		{
			switch (item.isFolder) {
			case 1:
				if (folderIcon == null) {
					if(item.isLocal==0)
					{
						folderIcon = BitmapFactory.decodeResource(getResources(), getResources()
								.getIdentifier("folder180px", "drawable", packageName));
						folderIcon = createDropShadow(folderIcon, item_width, item_height,
								offset);
					}
					else
					{
						folderIcon = BitmapFactory.decodeResource(getResources(), getResources()
								.getIdentifier("folderlocal180px", "drawable", packageName));
					}
				}
				dst_bitmap = folderIcon;
				break;
			case 0:

			// ロック
			if(item.enablePW==0 || item.isLocal==0)
			{
				if (defaultCover == null) {
					defaultCover = BitmapFactory.decodeResource(getResources(), getResources()
							.getIdentifier("file_default", "drawable", packageName));
					defaultCover = createDropShadow(defaultCover, item_width, item_height, offset);
				}
				dst_bitmap = defaultCover;
			}
			else
			{
				dst_bitmap = BitmapFactory.decodeResource(getResources(), getResources()
						.getIdentifier("file_locked", "drawable", packageName));
				dst_bitmap = createDropShadow(dst_bitmap, item_width, item_height, offset);
			}

				break;
			default:
				dst_bitmap = null;
				break;
			}
		}
		return dst_bitmap;
	}

	/**
	 * Animates each view from its old position, held in startLeft and startTop, to its new
	 * one. Only views whose top is within viewHeight are animated.
	 */
	private void animateRepositionedItems() {
		setScrollbarFadingEnabled(false);
		boolean hasListener = true;
		Iterator iterator = items.iterator();
		BookIconView view;
		TranslateAnimation animation;
		// 新しい場所のビューの水平/垂直位相差をもとにアニメーションを貼り付ける
		while (iterator.hasNext()) {
			view = (BookIconView) iterator.next();
			if (view.getTop() < viewHeight) {
				view.clearAnimation();
				// The animation starts at the old offset and ends at 0. With startLeft 150 and a
				// new left of 100, the icon appears 50 px to the right and slides into place.
				// startLeft was recorded already multiplied by pinchScale, so it matches where the
				// icon was shown during the pinch.
				float translateX = view.startLeft
						- view.getLeft();
				float translateY = view.startTop
						- view.getTop();
				animation = new TranslateAnimation(translateX, 0, translateY, 0);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setDuration(250);
				if (hasListener) {
					animation.setAnimationListener(new AnimationEndListener(this, this));
					// リスナーはひとつだけ仕掛ける
					hasListener = false;
				}
				view.startAnimation(animation);
			}
		}
	}

	/**
	 * The casts to Activity and ShelfListener throw ClassCastException for any other context.
	 * Child views are built on the application context.
	 */
	public BookShelfView(Context context) {
		super(context);
		Context cont = getContext().getApplicationContext();

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		this.scaledDensity = metrics.scaledDensity;

		listener = (ShelfListener) context;
		this.packageName = context.getPackageName();
		this.setFillViewport(true);
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
        this.setBackgroundColor(Color.BLACK);
		shelfLayout = new ScaledContainer(cont);
		shelfLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		shelfLayout.setTag(Integer.valueOf(10000));

		dragHighlight = new View(cont);
		// ドラッグのハイライトイメージを作る
		dragHighlight.setBackgroundColor(0x550000ff);
		// dragHighlight and overlayImage are added before any icon, so they stay beneath the icons
		// until bringToFront is called on them.
		shelfLayout.addView(dragHighlight);
		overlayImage = new ImageView(cont);
		shelfLayout.addView(overlayImage);
		this.addView(shelfLayout);
		shelfLayout.setOnTouchListener(this);
		this.setSmoothScrollingEnabled(false);
	}

	/**
	 * Must run before layoutItems, which needs contentWidth, and before onDraw, which reads both
	 * tiles. try-with-resources closes the raw resource stream.
	 */
	private void loadBackgroundTiles() {
		contentWidth = viewWidth;
		try (InputStream tileStream = getResources().openRawResource(getResources()
				.getIdentifier("bookshelfback1", "drawable", packageName))) {
			backgroundTile = BitmapFactory.decodeStream(tileStream);
		} catch (IOException e) {
		}
		shadowTile = createBackShadow(backgroundTile);
		if (overlayEnabled) {
			overlayImage.setImageBitmap(overlayBitmap);
		}
	}

	/**
	 * Entering pinch mode scrolls to the top, hides labels and marks and lets the scroll view
	 * itself receive touches. Leaving it records each icon's on-screen position before the
	 * relayout moves it, folds pinchScale into baseScale, rebuilds the tiles and layout, animates
	 * the icons and reports the new scale. For example, baseScale 1.0 with pinchScale 1.5 commits
	 * 1.5, and an icon at left 100 records startLeft 150.
	 */
	private void setPinchMode(boolean enabled) {
		Iterator iterator;
		if (enabled) {
			setOnTouchListener(this);
			scrollTo(0, 0);
			iterator = labelViews.values().iterator();
			while (iterator.hasNext()) {
				((TextView) iterator.next()).setVisibility(INVISIBLE);
			}
			iterator = markViews.values().iterator();
			while (iterator.hasNext()) {
				((ImageView) iterator.next()).setVisibility(INVISIBLE);
			}
		} else {
			// スクロールアニメーション
			iterator = items.iterator();
			while (iterator.hasNext()) {
				BookIconView view = (BookIconView) iterator.next();
				view.startLeft = (int) (view.getLeft() * pinchScale);
				view.startTop = (int) (view.getTop() * pinchScale);
			}
			baseScale *= pinchScale;
			pinchScale = 1;

			loadBackgroundTiles();
			layoutItems();
			// pinching is only assigned at the end of this method, so here it still holds the
			// value from before the call.
			shelfLayout.enableScale = this.pinching;
			shelfLayout.scale = pinchScale;
			setOnTouchListener(null);
			animateRepositionedItems();
			invalidate();

			listener.onScaleChanged(baseScale);

		}
		this.pinching = enabled;
	}

	/**
	 * Needs a checkViews entry for every item, which addBookAt always creates. Outside selection
	 * mode it also resets isSelected on every item.
	 */
	public void updateCheckMarks() {
		ImageView imageView;
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			BookIconView view = (BookIconView) iterator.next();

			imageView = (ImageView) checkViews.get(view.item.bookId);
			// 選択モード
			if (selectionMode == 1) {
				if (view.item.isSelected) {
					imageView.setImageBitmap(checkedBitmap);
				} else {
					imageView.setImageBitmap(uncheckedBitmap);
				}
			} else {
				view.item.isSelected = false;
				imageView.setImageResource(android.R.color.transparent);
			}

		}
	}

	/**
	 * Starts only if no animation is attached. setFillAfter keeps the highlight hidden afterwards,
	 * and ACTION_DOWN calls setAnimation(null) so it becomes visible again.
	 */
	public void fadeHighlight(long duration) {
		if (dragHighlight.getAnimation() == null) {
			AlphaAnimation highlightFade = new AlphaAnimation(1f, 0f);
			highlightFade.setDuration(duration);
			highlightFade.setFillAfter(true);
			dragHighlight.startAnimation(highlightFade);
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// アイテム追加
	public void addBook(BookItem item) {
		addBookAt(item, -1);
	}

	/**
	 * A negative position appends. Otherwise the icon is inserted at that index of items, while
	 * every view is still appended to shelfLayout, so layout order and drawing order can differ.
	 */
	public void addBookAt(BookItem item, int position) {
		BookIconView iconView = new BookIconView(getContext().getApplicationContext());
		iconView.item = item;
		iconView.isAvailable = drawFrame;
		shelfLayout.addView(iconView);
		if (position < 0) {
			items.add(iconView);
		} else {
			items.add(position, iconView);
		}
		iconView.setOnTouchListener(this);
		TextView textView = new TextView(getContext().getApplicationContext());
		// Separators still get a TextView and a map entry, just without text or styling, so
		// layoutItems can look the label up for every item.
		if (item.isSeparator == 0) {
			textView.setTextColor(Color.WHITE);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(4, 0, 4, 0);
			textView.setTypeface(Typeface.SANS_SERIF);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Pixel size from scaledDensity; for example 18 * 2.0 / 1.5 gives 24 px.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                labelTextSize * scaledDensity / (float) 1.5);
			textView.setText(item.viewName);
			textView.setBackgroundResource(getResources().getIdentifier("booklabel", "drawable",
					packageName));
		}
		if (!this.labelsVisible) {
			textView.setVisibility(INVISIBLE);
		}
		shelfLayout.addView(textView);
		labelViews.put(item.bookId, textView);
		ImageView imageView = new ImageView(getContext().getApplicationContext());
		if (item.isNewItem != 0) {
			imageView.setImageBitmap(markBitmap);
		}
		shelfLayout.addView(imageView);
		markViews.put(item.bookId, imageView);
		// The checkbox stays empty until updateCheckMarks sets its image.
		ImageView checkView = new ImageView(getContext().getApplicationContext());

		shelfLayout.addView(checkView);
		checkViews.put(item.bookId, checkView);
	}

	/**
	 * removingViews aliases items, so clearing it empties items itself. dragHighlight and
	 * overlayImage stay in shelfLayout.
	 */
	public void clearBooks() {
		List removingViews = items;
		Iterator viewIterator = removingViews.iterator();
		while (viewIterator.hasNext()) {
			BookIconView current = (BookIconView) viewIterator.next();
			shelfLayout.removeView(current);
		}
		removingViews.clear();
		viewIterator = labelViews.values().iterator();
		while (viewIterator.hasNext()) {
			TextView current = (TextView) viewIterator.next();
			shelfLayout.removeView(current);
		}
		labelViews.clear();
		viewIterator = markViews.values().iterator();
		while (viewIterator.hasNext()) {
			ImageView current = (ImageView) viewIterator.next();
			shelfLayout.removeView(current);
		}
		markViews.clear();
		viewIterator = checkViews.values().iterator();
		while (viewIterator.hasNext()) {
			ImageView current = (ImageView) viewIterator.next();
			shelfLayout.removeView(current);
		}
		checkViews.clear();
	}

	/**
	 * Only the first icon with a matching bookId is updated. The view's item and its label and
	 * mark change, but no relayout or cover load is started.
	 */
	public void updateBook(final BookItem item) {
		BookIconView view;
		for (int i = 0; i < items.size(); i++) {
			view = items.get(i);
			if (view.item.bookId.equals(item.bookId)) {
				view.item = item;
				TextView labelView = (TextView) labelViews.get(item.bookId);
				labelView.setText(item.viewName);
				if (item.isNewItem != 0) {
					((ImageView) markViews.get(item.bookId)).setImageBitmap(markBitmap);
				} else {
					((ImageView) markViews.get(item.bookId)).setImageResource(0);
				}
				view.invalidate();
				break;
			}
		}
	}

	/**
	 * Does nothing until onSizeChanged has set a width.
	 */
	public void reloadBackground() {
		if (viewWidth > 0) {
			Iterator labelIterator = labelViews.values().iterator();
			while (labelIterator.hasNext()) {
				((TextView) labelIterator.next()).invalidate();
			}
			loadBackgroundTiles();
			layoutItems();
		}
	}

	/**
	 * Runs a CoverLoader on a new thread; this is called on every scroll change and size change.
	 */
	public void scheduleCoverLoad() {
		// While coverLoadTask is non-null, further calls only set coverLoadPending and start no new
		// thread.
		if (coverLoadTask != null) {
			coverLoadPending = true;
			return;
		}
		coverLoadTask = new CoverLoader(this);
		Thread scroll = new Thread(coverLoadTask);
		scroll.start();
	}

	/**
	 * Grid items use countPerLine equal cells, with the leftover width split into countPerLine + 1
	 * gaps. With contentWidth 500 and baseScale 1, cells are 96, there are 5 per line, the
	 * leftover is 20 and each gap is round(20 / 6) = 3, so lefts are 3, 102, 201… Row 0's top is
	 * 120 - 96 - 18 = 6. Local folders instead flow by x, widened by zoomLevel. The content height
	 * is then set to at least viewHeight.
	 */
	public void layoutItems() {
		if (contentWidth <= 0) {
			return;
		}
		// 一行当たりのフォルダ数
		float cellWidth = coverHeight * baseScale;
		int countPerLine = (int) Math.floor(contentWidth / cellWidth);
		// 左右の空きスペース
		float totalSpace = contentWidth - cellWidth * countPerLine;
		int spacePerItem = Math.round(totalSpace / (countPerLine + 1));
		int x = 0;
		int row = 0;
		int col = 0;
		int loop = 0;
		int cellHeight = (int) Math.floor(shelfHeight * baseScale);
		int innerHeight = (int) Math.floor(coverHeight * baseScale);
		String lastDate = "";
		overlayImage.setVisibility(INVISIBLE);

		{
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
					BookIconView view = (BookIconView) iterator.next();

					int iconWidth;
					int iconHeight;
					int left;
					int top;
					int mark_left;
					int mark_top;
					TextView labelView;
					// Label drop below the icon: 5 * baseScale for local folders; the grid branch
					// resets it to 10 * baseScale.
					int float_label_padding = (int)(5*baseScale);

					if(view.item.isLocal==1 && view.item.isFolder==1)
					{
						iconWidth = (int) Math.floor(coverHeight * baseScale * view.item.zoomLevel);
						// Wraps only when something is already on the row, so an icon wider than
						// the content still sits alone at x 0.
						if (x > 0 && (x + iconWidth) > contentWidth) {
							++row;
							x = 0;
						}
						left = x;
						iconHeight = innerHeight;
						top = (row + 1) * cellHeight - iconHeight
								- (int) Math.floor((labelPadding+5) * baseScale);
						view.layout(left, top, left + iconWidth, top + iconHeight);
						labelView = (TextView) labelViews.get(view.item.bookId);
						int textHeight = (int)(labelTextSize * scaledDensity);
						int labelWidth = (int) labelView.getPaint().measureText(view.item.viewName) + 20;
						if(iconWidth<labelWidth)
						{
							labelWidth = iconWidth;
						}
						labelView.setLayoutParams(new LayoutParams(labelWidth, textHeight));

						labelView.layout(left, top + iconHeight + float_label_padding - textHeight, left
								+ labelWidth, top + iconHeight + float_label_padding );

						// The gap after a folder is one sixth of the icon height, for example 16
						// px at baseScale 1.
						x += iconWidth+iconHeight/6;

					}
					else {
						if (x > 0) {
							// Converts the flowed x of preceding folders into a grid column. One
							// folder with zoomLevel 2 at baseScale 1 leaves x = 192 + 16 = 208, so
							// col = (208 - 16) / (3 + 96) + 1 = 2, and the next grid item starts
							// in column 2.
							col = (x-innerHeight/6) / (spacePerItem + innerHeight) + 1;
							x = 0;
						}
						if (col >= countPerLine) {
							col = 0;
							++row;
						}
						if(view.item.isSeparator == 1)
						{
							// A separator after the first grid item begins a new row unless it is
							// already at column 0.
							if (loop != 0 && col != 0) {
								++row;
								col = 0;
							}
						}
						iconHeight = innerHeight;
						iconWidth = iconHeight;
						left = spacePerItem + (spacePerItem + iconHeight) * col;
						top = (row + 1) * cellHeight - iconHeight
								- (int) Math.floor((labelPadding+10) * baseScale);
						view.layout(left, top, left + iconWidth, top + iconHeight);
						labelView = (TextView) labelViews.get(view.item.bookId);
						int textHeight = (int)(labelTextSize * scaledDensity);
						float_label_padding = (int)(10*baseScale);
						// Label width is the text width plus 20, capped at the icon width. Grid
						// labels are centred under the icon, and their height is labelTextSize *
						// scaledDensity, for example 36 px at density 2.
						int labelWidth = (int) labelView.getPaint().measureText(view.item.viewName) + 20;
						if(iconWidth<labelWidth)
						{
							labelWidth = iconWidth;
						}
						FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(labelWidth,
								textHeight);
						labelView.setLayoutParams(params);
						int textLeft = (iconWidth-labelWidth)/2;

						labelView.layout(left + textLeft, top + iconHeight + float_label_padding - textHeight, left
								+ labelWidth+textLeft, top + iconHeight + float_label_padding );
						ImageView view2 = (ImageView) markViews.get(view.item.bookId);

						labelView.setLayoutParams(params);

						// The mark covers the top-right quarter-width square; for a 96 px icon
						// that is 24 px, at left + 72 to left + 96.
						mark_left = (int)Math.floor(iconWidth/4);
						mark_top = mark_left;

						view2.layout(left + mark_left*3, top, left + mark_left*3 + mark_left, top
								+ mark_top);

						if(overlayEnabled)
						{
							if(view.item.isFolder==0 && !view.item.lastReadDate.equals(""))
							{
								// The overlay ends on the non-folder item whose lastReadDate
								// string is greatest by compareTo, with later items winning ties.
								// It is sized to 45% of the icon and pushed past the bottom-right
								// corner by float_label_padding. Since layoutItems hides it at the
								// start, it only shows when some item qualifies.
								if( (lastDate.equals(""))?true:lastDate.compareTo(view.item.lastReadDate)<=0 )
								{
									int size = (int)Math.floor(iconHeight*0.45f);
									overlayImage.setVisibility(VISIBLE);
									overlayImage.layout(left + iconHeight - size + float_label_padding, top
										+ iconWidth - size +float_label_padding, left + iconHeight + float_label_padding, top
										+ iconHeight +float_label_padding);
									overlayImage.bringToFront();
									labelView.bringToFront();
									lastDate = view.item.lastReadDate;
								}

							}
						}

						++col;
						++loop;
					}
					ImageView checkView = (ImageView) checkViews.get(view.item.bookId);
					// The checkbox is a top-left square of one third of the icon, capped at 36 *
					// scaledDensity; a 96 px icon at density 2 gives 32, below the 72 cap.
					int check_space = (int) Math.floor(iconHeight / 3);
					if (check_space > 36.0 * scaledDensity) {
						check_space = (int) Math.floor(36.0 * scaledDensity);
					}
					checkView.layout(left, top, left + check_space, top + check_space);
			}
			rowCount = row + 1;
			Point rect = new Point(viewWidth,
					rowCount * cellHeight);
			// For example, 3 rows of 120 give 360; with viewHeight 800 the content is stretched to
			// 800, so the whole viewport stays filled.
			if (rect.y < viewHeight) {
				rect.set(rect.x, viewHeight);
			}
			shelfLayout.measure(
					MeasureSpec.makeMeasureSpec((int) contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rect.y, MeasureSpec.EXACTLY));
			shelfLayout.setMinimumHeight(rect.y);
			DebugLog.log("BookShelfVisual", "moveItems:" + (int) contentWidth + ", "
					+ rect.y);
		}
	}

	// 後始末
	public void release() {
		// Resets the loader flags and drops the listener. Queued handler callbacks and a running
		// cover loader are not stopped here.
		coverLoadPending = false;
		detached = false;
		listener = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.log("BookShelfVisual", "ScrollView onConfigurationChanged");
	}

	// ビューの描画
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the background and shadow tiles starting at the tile boundary at or above scrollY,
		// scaled by pinchScale during a pinch. With tileHeight 200, scrollY 450 and viewHeight
		// 800, it starts at 400 and draws rows 0 to (800 + 50) / 200 = 4, covering 400–1400. The
		// shadow tile is one row tall, so its copies line up with the shelf rows. Both tiles must
		// already exist from loadBackgroundTiles.
		if (pinching) {
			canvas.save();
			canvas.scale(pinchScale, pinchScale);
		}
		int top = getScrollY();
		int tileWidth = backgroundTile.getWidth();
		int shadowWidth = shadowTile.getWidth();
		int tileHeight = backgroundTile.getHeight();
		int shadowheight = shadowTile.getHeight();
		int tileTop = top - (top % tileHeight);
		int shadowTop = top - (top % shadowheight);
		int tileBottomY = (viewHeight + (top % tileHeight)) / (int) (tileHeight * pinchScale);
		int shadowBottomY = (viewHeight + (top % shadowheight)) / (int) (shadowheight * pinchScale);
		int tileRightX = (int) Math.ceil(viewWidth / (tileWidth * pinchScale)) - 1;
		int shadowRightX = (int) Math.ceil(viewWidth / (shadowWidth * pinchScale)) - 1;

		for (int y = 0; y <= tileBottomY; y++) {
			for (int x = 0; x <= tileRightX; x++) {
				canvas.drawBitmap(backgroundTile, x * tileWidth, (y * tileHeight) + tileTop,
						null);
			}
		}
		for (int y = 0; y <= shadowBottomY; y++) {
			for (int x = 0; x <= shadowRightX; x++) {
				canvas.drawBitmap(shadowTile, x * shadowWidth,
						(y * shadowheight) + shadowTop, null);
			}
		}

		if (pinching) {
			canvas.restore();
		}
		super.onDraw(canvas);
		shelfLayout.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		DebugLog.log("BookShelfVisual", "ScrollView onLayout:" + right + ", " + bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DebugLog.log("BookShelfVisual", "ScrollView onMeasure:"
				+ MeasureSpec.getSize(widthMeasureSpec) + ", "
				+ MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Stores the new scroll offset before the loader is scheduled.
		lastScrollY = t;
		scheduleCoverLoad();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.log("BookShelfVisual", "ScrollView onSizeChanged:" + w + ", " + h);

		viewWidth = w;
		viewHeight = h;
		loadBackgroundTiles();
		layoutItems();
		scheduleCoverLoad();
	}


	/**
	 * Serves icons, shelfLayout and, during a pinch, the scroll view itself. Icons are recognised
	 * by the "BookIcon" tag, and separators are ignored as targets.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean retVal = true;
		BookIconView touchedView = null;
		// タッチされたビューからファイル名を取得
		if(String.valueOf(v.getTag()).equals("BookIcon"))
		{
			touchedView = (BookIconView)v;
			if(touchedView.item.isSeparator==1)
			{
				touchedView = null;
			}
			else
			{
				pressedBook = touchedView.item;
			}
		}

		int count = event.getPointerCount();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (count > 1) {
				handler.removeCallbacks(longPressTask);
			}
			touchDownX = event.getX();
			touchDownY = event.getY();
			if (touchedView != null) {
				// ACTION_MOVEは動くたびに生成されるので、ここにロングタッチのタイマーを貼ればいい
				handler.removeCallbacks(longPressTask);
				dragHighlight.layout(touchedView.getLeft(),
						touchedView.getTop(), touchedView.getRight(),
						touchedView.getBottom());
				dragHighlight.setAnimation(null);
				dragHighlight.bringToFront();
				dragHighlight.invalidate();
				// タッチしている間だけハイライトを表示
				longPressTask = new ClearSelectionTask(this);
				handler.postDelayed(longPressTask, 600);
				// Returns false so the touched view's own touch handling also runs for the down
				// event.
				retVal = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressTask);
			// removeCallbacks does not null longPressTask, so this only checks that a down was
			// seen; pressedBook decides whether a tap happened.
			if (longPressTask != null && pressedBook != null) {
				float dx = touchDownX - event.getX();
				float dy = touchDownY - event.getY();
				double distance = Math.hypot(dx, dy);
				// 指が荒れてアイコンをずれるのでこのくらいが妥当
				if (distance < 15 * this.scaledDensity) {
					if (selectionMode == 1) {
						pressedBook.isSelected = !pressedBook.isSelected;
						updateCheckMarks();
						fadeHighlight(animationDuration);

						listener.onShelfItemToggled(pressedBook);
					} else {
						listener.onShelfItemTapped(pressedBook);
					}
					pressedBook = null;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				// 闇雲にタッチイベント渡すのやめるついでに拾う
				handler.removeCallbacks(longPressTask);
				float spread = (float) Math.hypot(event.getX(0) - event.getX(1),
						event.getY(0) - event.getY(1));
				// Scale follows the finger spread relative to the start. Doubling the spread from
				// pinchStartScale 1 gives 2; with baseScale 1 a fivefold spread is clamped to
				// maxScale / baseScale = 4.
				pinchScale = spread / pinchStartSpread * pinchStartScale;
				if (baseScale * pinchScale < minScale) {
					pinchScale = minScale / baseScale;
				}
				if (baseScale * pinchScale > maxScale) {
					pinchScale = maxScale / baseScale;
				}
				shelfLayout.enableScale = pinching;
				shelfLayout.scale = pinchScale;
				invalidate();
			} else {
				double distance = Math.hypot(touchDownX - event.getX(),
						touchDownY - event.getY());
				// 指が荒れてアイコンをずれるのでこのくらいが妥当
				if (distance > 15 * this.scaledDensity) {
					// アイコンから脱出
					handler.removeCallbacks(longPressTask);
					fadeHighlight(animationDuration);
					pressedBook = null;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressTask);
			fadeHighlight(animationDuration);
			pressedBook = null;
			break;
		// Each extra pointer restarts pinch mode and measures the spread from pointers 0 and 1
		// again.
		case MotionEvent.ACTION_POINTER_DOWN:
			handler.removeCallbacks(longPressTask);
			fadeHighlight(animationDuration);
			pressedBook = null;
			setPinchMode(true);
			pinchStartSpread = (float) Math.hypot(event.getX(0) - event.getX(1),
					event.getY(0) - event.getY(1));
			pinchStartScale = pinchScale;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			handler.removeCallbacks(longPressTask);
			// Lifting any finger ends the pinch and commits the scale through setPinchMode(false).
			setPinchMode(false);
			retVal = false;
			break;
		}
		return retVal;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Fades any highlight left over from a touch when the view is shown again.
		if (visibility == VISIBLE) {
                        DebugLog.log("TEST","onVisibilityChanged");
			fadeHighlight(animationDuration);
		}
	}

	/**
	 * Outside selection mode, updateCheckMarks immediately resets the values back to false.
	 */
	public void setAllCheckBoxValue(boolean checked) {
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				BookIconView view = (BookIconView) iterator.next();
				view.item.isSelected = checked;
			}
			updateCheckMarks();
	}

	public void setLabelCaptionVisible(boolean visible) {
		if (visible) {
			Iterator iterator = labelViews.values().iterator();
			while (iterator.hasNext()) {
				TextView view = (TextView)iterator.next();
				view.setVisibility(VISIBLE);

			}
		} else {
			Iterator iterator = labelViews.values().iterator();
			while (iterator.hasNext()) {
				TextView view = (TextView)iterator.next();
				view.setVisibility(INVISIBLE);

			}
		}
		// Remembered so that labels added later by addBookAt follow the same visibility.
		this.labelsVisible = visible;
	}
}
