/*
 * Shows a book's pages as a grid of thumbnails and returns the chosen page to the caller as the
 * result code. onCreate reads the BookItem from the intent extra "bookItemBean", builds page
 * labels from nombre.txt, turns them into ThumbItems and prepares the adapter. The grid receives
 * the adapter only in onWindowFocusChanged, once its width is known, and then scrolls to the last
 * read page. Thumbnails are loaded by a ThumbLoader that startLoading runs on its own thread; the
 * loader, the flags and the handler are package-visible fields that the loader and listeners, each
 * handed this activity, can reach. createShadowBitmap and getPlaceholder draw images with a
 * blurred drop shadow using one shared Paint.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;

public class BookThumbActivity extends Activity
{
	/**
	 * Built once on the first call and cached, so later calls return the same bitmap whatever size
	 * they ask for. If the result is null, the next call tries again.
	 */
	final Bitmap getPlaceholder(final int width, final int height, final int padding)
	{
		if (placeholder == null)
			placeholder = createShadowBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.file_default), width, height, padding);
		return placeholder;
	}

	/**
	 * Fits source inside width and height minus padding on each side, keeping its aspect ratio,
	 * and returns it on a canvas sized to its blurred shadow. A null source gives null.
	 */
	final Bitmap createShadowBitmap(final Bitmap source, final int width, final int height, final int padding)
	{
		Bitmap returnBitmap = null;
		if (source != null)
		{
			// Example: a 200x300 source with width and height 180 and padding 10 starts from a
			// 160x160 area. Since 200*160 is not greater than 300*160, dw becomes 200*160/300 =
			// 106, and the image is 106x160.
			int dw = width - padding * 2;
			int dh = height - padding * 2;
			final int w = source.getWidth();
			final int h = source.getHeight();
			// keep the aspect ratio, fitting the whole image into the available area
			if (w * dh > h * dw)
			{
				dh = h * dw / w;
			}
			else
			{
				dw = w * dh / h;
			}
			final Rect scaledRect = new Rect(0, 0, dw, dh);
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, dw, dh, true);
			final Bitmap alpha = scaledBitmap.extractAlpha();
			final int offset[] = new int[2];
			// paint is a shared field, so it is reset before each use to keep the previous blur,
			// alpha or color out of the next draw.
			paint.reset();
			paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.OUTER));
			// The outer blur of radius padding spreads beyond the image. offset receives where the
			// shadow bitmap sits relative to the scaled image, and the result canvas takes the
			// shadow's size.
			final Bitmap shadow = scaledBitmap.extractAlpha(paint, offset);
			returnBitmap = Bitmap.createBitmap(shadow.getWidth(), shadow.getHeight(), Bitmap.Config.ARGB_4444);
			final Canvas c = new Canvas(returnBitmap);
			paint.reset();
			c.drawBitmap(shadow, 0, 0, paint);
			paint.setAlpha(127);
			// Drawing at minus offset puts the half-transparent silhouette where the image lies
			// inside the shadow.
			c.drawBitmap(alpha, -offset[0], -offset[1], paint);
			paint.reset();
			paint.setColor(0xFF666666);
			// A gray silhouette stretched 2 px wider and taller, with the image then drawn at
			// (1,1) over it, leaves a 1 px gray edge around the image.
			c.drawBitmap(alpha, scaledRect, new Rect(0, 0, dw + 2, dh + 2), paint);
			paint.reset();
			paint.setDither(true);
			c.drawBitmap(scaledBitmap, 1, 1, paint);
		}
		return returnBitmap;
	}

	/**
	 * Must run after pageNames is loaded. When firstIsCover is nonzero, the list starts with a
	 * blank ThumbItem for the cover, shifting every page down one position. Each page then gets id
	 * equal to its page number, its label, and a thumbnail path with the number padded to six
	 * digits; for example, page 12 gives thumbs/000012 plus the book's thumbnail extension.
	 */
	private ArrayList buildThumbItems(BookItem book)
	{
		final ArrayList bookThumbItemList = new ArrayList();
		if (book.firstIsCover != 0)
		{
			final ThumbItem coverPage = new ThumbItem();
			bookThumbItemList.add(coverPage);
		}
		for (int i = 1; i <= book.totalPage; ++i)
		{
			final String pagename = (String)pageNames.get(i - 1);
			final ThumbItem bi = new ThumbItem();
			bi.id = i;
			bi.title = pagename;
			bi.path = book.sourcePath + "/thumbs/" + String.format("%1$06d", i) + "." + book.thumbExtension;
			bookThumbItemList.add(bi);
		}
		return bookThumbItemList;
	}

	/**
	 * If a loader already exists, only the loading flag is set and no second thread starts.
	 * Otherwise a ThumbLoader is created on the grid and run on a new thread.
	 */
	final void startLoading()
	{
		if (loader != null)
			loading = true;
		else
		{
			final GridView g = grid;
			loader = new ThumbLoader(this, g);
			new Thread(loader).start();
		}
	}

	void finishWithPage(int page)
	{
		// The page number itself is the result code handed to the caller.
		setResult(page);
		finish();
    	overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		app.analytics.sendEvent(app.userName, "JumpFromImgIndex", "JumpFromImgIndex(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + page + ")", 1L);
	}

	/**
	 * "S" lines set where automatic numbering starts, other lines name a 1-based page, and reading
	 * stops silently at the first bad line or a missing file. Example: totalPage 3 with no file
	 * gives 1P, 2P, 3P.
	 */
	private ArrayList loadPageNames()
	{
		final ArrayList items = new ArrayList();
		for (int i = 0; i < bookItem.totalPage; ++i)
			items.add(i, null);

		final File f = new File(bookItem.sourcePath + "/nombre.txt");
		BufferedReader br = null;
		int sNumber = 1;
		try
		{
			final FileInputStream fis = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = br.readLine()) != null)
			{
				final StringTokenizer tokenizer = new StringTokenizer(line, "\t");
				final String token1 = tokenizer.nextToken();
				final String token2 = tokenizer.nextToken();
				if (token1.equals("S"))
				{
					sNumber = Integer.parseInt(token2);
					continue;
				}
				items.set(Integer.parseInt(token1) - 1, token2);
			}
		}
		catch (final IOException | RuntimeException e)
		{
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (final IOException e)
			{
			}
		}
		// Unnamed pages get sNumber plus "P", and the count advances only over those pages.
		for (int i = 0; i < bookItem.totalPage; ++i)
		{
			if (items.get(i) == null)
			{
				items.set(i, sNumber + "P");
				sNumber++;
			}
		}
		return items;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
    	// viewMode 0 closes with no animation; other modes use the close-exit animation.
    	if ( app.preferences.viewMode ==0 )
    		overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
    	else
    		overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}


	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		app = (AppGlobal)getApplication();
	// The theme goes before super.onCreate and the title feature before setContentView, as the
	// window requires.
	setTheme(app.preferences.themeStyle);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.scaledDensity;
		// The initial column width is 180 scaled pixels, for example 360 px at a scaled density of
		// 2.0; onWindowFocusChanged may shrink it.
		thumbWidth = (int)(180.0F * density);

		// The app's locale is reapplied, before the layout is inflated, when the system default
		// differs from it.
		if (!app.locale.equals(Locale.getDefault()))
			app.setLocale(app.locale);

    	if ( app.preferences.viewMode ==0 ) {
    		setContentView(R.layout.bookthumb);
    	} else {
    		setContentView(R.layout.sb_bookthumb);
    	}
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean");
		pageNames = loadPageNames();
		app.analytics.sendEvent(app.userName, "OpenImgIndex", "OpenImgIndex(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")", 1L);

		final ArrayList bookThumbItemList = buildThumbItems(bookItem);

		// The adapter is not attached to the grid here; that waits for onWindowFocusChanged.
		adapter = new ThumbAdapter(getApplicationContext(), bookThumbItemList);
		adapter.thumbSize = thumbWidth;
		grid = (GridView)findViewById(R.id.bookThumbview_gridView);
		grid.setFastScrollEnabled(true);
		grid.setOnScrollListener(new ThumbScrollListener(this));

		((Button)findViewById(R.id.bookThumbview_button_back)).setOnClickListener(new ThumbCloseListener(this));
		((Button)findViewById(R.id.bookThumbview_button_index)).setOnClickListener(new ThumbFinishListener(this));
    	if ( app.preferences.viewMode ==0 ) {
    		((Button)findViewById(R.id.bookThumbview_button_firstpage)).setOnClickListener(new ThumbFinishWithErrorListener(this));
    		((Button)findViewById(R.id.bookThumbview_button_bookmark)).setOnClickListener(new ThumbCancelListener(this));
    		((Button)findViewById(R.id.bookThumbview_button_thumb)).setOnClickListener(new ThumbDoneListener(this));
    		((Button)findViewById(R.id.bookThumbview_button_search)).setOnClickListener(new ThumbFinishWithFailListener(this));
    	}

		grid.setOnItemClickListener(new ThumbItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		loading = false;
		cancelled = false;
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			DebugLog.log("TEST", "onWindowFocusChanged");
			// Grid width is known only after layout, so columns are computed here. The
			// column count is rounded down to an even number and at least 4. For example,
			// width 1080 with thumbWidth 360 gives 2 columns, so this forces 4 columns of 270 px.
			int columnCount = grid.getWidth() / (thumbWidth * 2) * 2;
			if (columnCount < 4)
				thumbWidth = grid.getWidth() / (columnCount = 4);
			grid.setNumColumns(columnCount);
			grid.setColumnWidth(thumbWidth);
			adapter.thumbSize = thumbWidth;
			// Marks the last read page as the selected thumbnail.
			adapter.selectedId = bookItem.lastReadPage;

			// The adapter is attached again on every focus gain, after the column count and width
			// are set, so its thumbnail size matches the grid.
			grid.setAdapter(adapter);
			// When firstIsCover is 1 the cover item occupies position 0, so page 5 maps to
			// position 5; without a cover it maps to 4. A result below 0, such as page 0 without a
			// cover, is clamped to 0.
			int position = bookItem.lastReadPage + bookItem.firstIsCover - 1;
			if (position < 0)
				position = 0;
			grid.setSelection(position);
		}
	}

	/**
	 * Pixel width of a grid column, also passed to the adapter as its thumbnail size.
	 */
	private int thumbWidth;
	Handler handler = new Handler();
	/**
	 * Non-null once startLoading has started a loader thread.
	 */
	Runnable loader = null;
	float density;
	boolean loading = false;
	boolean cancelled = false;

	GridView grid;
	ThumbAdapter adapter;

	private Bitmap placeholder;
	private BookItem bookItem;
	/**
	 * Shared by createShadowBitmap across calls.
	 */
	private Paint paint = new Paint();
	private ArrayList pageNames = null;
	AppGlobal app;

	@Override
	protected void onPause() {
		app.applyScreenPolicy(this, false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the false call in onPause; orientation and full-screen state come from saved
		// preferences.
		app.applyScreenPolicy(this, true);
		setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    	if ( app.preferences.loadBoolean("StatusbarVisible", false) ) {
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} else {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
	}
}
