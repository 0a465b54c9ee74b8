/*
 * Lets the user choose a crop rectangle on one document page by dragging eight pins over a dimmed
 * preview drawn on a SurfaceView. When settingMode is 1 the rectangle and page are the cover's;
 * otherwise they are the reading margins. Edges are kept as fractions of the page bitmap's size.
 * Touches go through hitTestHandle to pick a pin, then moveDragHandle to update the fractions,
 * then drawOverlay to repaint. A surface change clears baseBitmap and calls refreshPageInfo, which
 * starts a background PagePreviewRenderer when a page loader exists. A back press calls
 * finishWithResult(true), which copies changed values into bookItem, stores it and hands it back
 * to the caller.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.PageRenderer;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class MarginSettingActivity extends Activity implements SurfaceHolder.Callback, OnTouchListener
{
	private AppGlobal app;
	private SurfaceHolder surfaceHolder = null;
	SurfaceView surfaceView;
	ProgressBar loadingSpinner;
	private Paint paint;
	/**
	 * Rendered page image. It is null until the preview renderer supplies one, and while it is
	 * null hit testing returns 0 and drawOverlay draws nothing.
	 */
	Bitmap baseBitmap;
	/**
	 * drawOverlay paints this layer at the same offset as baseBitmap, so it needs the same size to
	 * cover the page exactly.
	 */
	Bitmap maskBitmap;
	Bitmap pinBitmap;
	BookItem bookItem;
	PageRenderer documentLoader = null;
	private TextView pageLabel;
	/**
	 * A value of 1 selects coverPage and the cMargin fields; any other value selects the marginX,
	 * marginY, marginW and marginH fields.
	 */
	int settingMode;
	int currentPage;
	/**
	 * Half the side of the square hit box around a touch; onCreate sets it to the pin width.
	 */
	float touchRange;
	/**
	 * The crop edges are fractions of the image size, and right and bottom are far-edge positions,
	 * not widths. For example, 0.1 to 0.9 on a 1000px-wide image covers pixels 100 to 900.
	 */
	private float cropLeft;
	private float cropTop;
	private float cropRight;
	private float cropBottom;
	/**
	 * 0 means no drag is active; 1 to 8 are the handle codes returned by hitTestHandle.
	 */
	int dragMode = 0;
	Handler handler = null;
	/**
	 * While this is non-null, refreshPageInfo starts no further render thread.
	 */
	Runnable loadTask = null;
	private boolean fromDocumentView;



/**
 * ドラッグ位置判定
 * @param x float X座標
 * @param y float Y座標
 * @return int ドラッグ位置
 * 1:左上, 2:右上, 3:左下, 4:右下, 5:上辺, 6:下辺, 7:左辺, 8:右辺
 */
	private int hitTestHandle(float x, float y) {
		// The page is centred on the surface, so each fraction is scaled by the image size and
		// shifted by the offset. Example: a 600x800 image on a 1080x1920 surface gives offsets 240
		// and 560.
		int selArea = 0;
		if (baseBitmap == null) {
			return selArea;
		}
		int imageWidth = baseBitmap.getWidth();
		int imageHeight = baseBitmap.getHeight();
		int screenWidth = surfaceView.getWidth();
		int screenHeight = surfaceView.getHeight();
		int offsetX = (screenWidth - imageWidth) / 2;
		int offsetY = (screenHeight - imageHeight) / 2;
		PointF tl = new PointF(imageWidth * cropLeft + offsetX, imageHeight * cropTop + offsetY);
		PointF br = new PointF(imageWidth * cropRight + offsetX, imageHeight * cropBottom + offsetY);
		RectF r = new RectF(x-touchRange, y-touchRange,x+touchRange, y+touchRange);
		// Edge midpoints are tested before corners, so on a small rectangle where one box covers
		// both, the edge wins. Example: with touchRange 40, cropLeft 0 and cropTop/Bottom 0/1, a
		// touch at (250, 960) contains the left midpoint (240, 960) and returns 7.
		if (r.contains(tl.x, (tl.y+br.y)/2))
		{
			selArea = 7;
		}
		else if (r.contains(br.x, (tl.y+br.y)/2))
		{
			selArea = 8;
		}
		else if (r.contains((tl.x+br.x)/2, tl.y))
		{
			selArea = 5;
		}
		else if (r.contains((tl.x+br.x)/2, br.y))
		{
			selArea = 6;
		}
		else if (r.contains(tl.x, tl.y))
		{
			selArea = 1;
		}
		else if (r.contains(br.x, br.y))
		{
			selArea = 4;
		}
		else if (r.contains(br.x, tl.y))
		{
			selArea = 2;
		}
		else if (r.contains(tl.x, br.y))
		{
			selArea = 3;
		}
		return selArea;
	}



/**
 * 設定済みの値を読み込み、範囲外の値を補正する
 */
	private void loadCropSettings() {
		// Cover mode starts on the stored cover page and reading mode on the last read page.
		if (settingMode == 1) {	// 1: 表紙設定
			currentPage = bookItem.coverPage;
			cropLeft = bookItem.cMarginX;
			cropTop = bookItem.cMarginY;
			cropRight = bookItem.cMarginW;
			cropBottom = bookItem.cMarginH;
		}
		else {
			currentPage = bookItem.lastReadPage;
			cropLeft = bookItem.marginX;
			cropTop = bookItem.marginY;
			cropRight = bookItem.marginW;
			cropBottom = bookItem.marginH;
		}
		// Each value is checked on its own: left and top must lie in [0, 1), right and bottom in
		// (0, 1], and the page in 1..totalPage. Anything outside falls back to the full page or
		// page 1.
		if (currentPage < 1 || currentPage > bookItem.totalPage) {
			currentPage = 1;
		}
		if (cropLeft < 0.0f || cropLeft >= 1.0f) {
			cropLeft = 0.0f;
		} 
		if (cropTop < 0.0f || cropTop >= 1.0f) {
			cropTop = 0.0f;
		} 
		if (cropRight <= 0.0f || cropRight > 1.0f) {
			cropRight = 1.0f;
		} 
		if (cropBottom <= 0.0f || cropBottom > 1.0f) {
			cropBottom = 1.0f;
		}
	}



/**
 * 設定画面を終了する
 * @param save boolean true:変更を保存して戻る false:変更を破棄して戻る
 */
	final void finishWithResult(boolean save) {
		Intent intent = new Intent();
		if (save) {
			// Only a real change is written to the database and returned with RESULT_OK. An
			// unchanged setting or a discard returns RESULT_CANCELED with an empty intent.
			boolean dirty = saveCropSettings();
			if (dirty) {
				DatabaseHelper prefDb = new DatabaseHelper(getApplicationContext(), app.databaseName);
				prefDb.upsertFileInfo(bookItem);
				prefDb.close();
				intent.putExtra("bookItemBean", bookItem);
				setResult(RESULT_OK, intent);
			}
			else {
				setResult(RESULT_CANCELED, intent);
			}
		}
		else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}



/**
 * ドラッグハンドルを移動する
 * @param x float X座標
 * @param y float Y座標
 */
	private void moveDragHandle(float x, float y) {
		// Uses the same centred geometry as hitTestHandle, so a pin found there maps back to the
		// same edges here.
		int imageWidth = baseBitmap.getWidth();
		int imageHeight = baseBitmap.getHeight();
		int screenWidth = surfaceView.getWidth();
		int screenHeight = surfaceView.getHeight();
		int offsetX = (screenWidth - imageWidth) / 2;
		int offsetY = (screenHeight - imageHeight) / 2;
		PointF tl = new PointF(imageWidth * cropLeft + offsetX, imageHeight * cropTop + offsetY);
		PointF br = new PointF(imageWidth * cropRight + offsetX, imageHeight * cropBottom + offsetY);
		// An edge moves only if it stays more than t pixels from the opposite edge; otherwise that
		// axis keeps its old value instead of being clamped. Example: with a 40px pin, t is 60, so
		// with br.x at 840 a touch at x 800 leaves cropLeft unchanged.
		float t = pinBitmap.getWidth() * 1.5f;	// min width of margin
		switch (dragMode) {
			case 1:	// left + top
				if ((x + t) < br.x) {
					// Screen x converts back to a fraction. Example: x 340, offset 240 and width
					// 600 give about 0.1667.
					cropLeft = (x - offsetX) / imageWidth;
				}
				if ((y + t) < br.y) {
					cropTop = (y - offsetY) / imageHeight;
				}
				break;
			case 2:	// right + top
				if ((x - t) > tl.x) {
					cropRight = (x - offsetX) / imageWidth;
				}
				if ((y + t) < br.y) {
					cropTop = (y - offsetY) / imageHeight;
				}
				break;
			case 3:	// left + bottom
				if ((x + t) < br.x) {
					cropLeft = (x - offsetX) / imageWidth;
				}
				if ((y - t) > tl.y) {
					cropBottom = (y - offsetY) / imageHeight;
				}
				break;
			case 4:	// right + bottom
				if ((x - t) > tl.x) {
					cropRight = (x - offsetX) / imageWidth;
				}
				if ((y - t) > tl.y) {
					cropBottom = (y - offsetY) / imageHeight;
				}
				break;
			case 5:	// top
				if ((y + t) < br.y) {
					cropTop = (y - offsetY) / imageHeight;
				}
				break;
			case 6:	// bottom
				if ((y - t) > tl.y) {
					cropBottom = (y - offsetY) / imageHeight;
				}
				break;
			case 7:	// left
				if ((x + t) < br.x) {
					cropLeft = (x - offsetX) / imageWidth;
				}
				break;
			case 8:	// right
				if ((x - t) > tl.x) {
					cropRight = (x - offsetX) / imageWidth;
				}
				break;
		}
		// A drag past the image border is pinned to the outer bounds 0 and 1.
		if (cropLeft < 0.0f) {
			cropLeft = 0.0f;
		}
		if (cropRight > 1.0f) {
			cropRight = 1.0f;
		}
		if (cropTop < 0.0f) {
			cropTop = 0.0f;
		}
		if (cropBottom > 1.0f) {
			cropBottom = 1.0f;
		}
	}



/**
 * 編集中の値を文書情報へ反映する
 * @return boolean 値が変更された場合 true
 */
	private boolean saveCropSettings() {
		// Applies the same range fallbacks as loadCropSettings, so stored values always lie within
		// them.
		boolean dirty = false;
		if (currentPage < 1 || currentPage > bookItem.totalPage) {
			currentPage = 1;
		}
		if (cropLeft < 0.0f || cropLeft >= 1.0f) {
			cropLeft = 0.0f;
		} 
		if (cropTop < 0.0f || cropTop >= 1.0f) {
			cropTop = 0.0f;
		} 
		if (cropRight <= 0.0f || cropRight > 1.0f) {
			cropRight = 1.0f;
		} 
		if (cropBottom <= 0.0f || cropBottom > 1.0f) {
			cropBottom = 1.0f;
		}
		if (settingMode == 1) {	// 1: 表紙設定
			if (bookItem.coverPage != currentPage ||
				bookItem.cMarginX != cropLeft ||
				bookItem.cMarginY != cropTop ||
				bookItem.cMarginW != cropRight ||
				bookItem.cMarginH != cropBottom)
			{
				bookItem.coverPage = currentPage;
				bookItem.cMarginX = cropLeft;
				bookItem.cMarginY = cropTop;
				bookItem.cMarginW = cropRight;
				bookItem.cMarginH = cropBottom;
				// For local books, the cached cover.png under sourcePath/thumbs is deleted because
				// the cover crop changed.
				if (bookItem.isLocal != 0) {
					File path = new File(bookItem.sourcePath + "/thumbs/cover.png");
					path.delete();
				}
				dirty = true;
			}
		}
		else {
			// Reading mode neither compares nor stores currentPage, so lastReadPage is untouched.
			if (bookItem.marginX != cropLeft ||
				bookItem.marginY != cropTop ||
				bookItem.marginW != cropRight ||
				bookItem.marginH != cropBottom)
			{
				bookItem.marginX = cropLeft;
				bookItem.marginY = cropTop;
				bookItem.marginW = cropRight;
				bookItem.marginH = cropBottom;
				dirty = true;
			}
		}
		return dirty;
	}



/**
 * ページ情報を更新する
 */
	final void refreshPageInfo() {
		// The label shows current page and total, such as 3/120.
		pageLabel.setText(Integer.toString(currentPage) + "/" + Integer.toString(bookItem.totalPage));
		if (documentLoader != null) {
			loadingSpinner.setVisibility(View.VISIBLE);
			// Repeated calls while a render is pending only show the spinner. Without a loader
			// nothing renders and baseBitmap stays null.
			if (loadTask == null) {
				loadTask = new PagePreviewRenderer(this);
				new Thread(loadTask).start();
			}
		}
	}



/**
 * ページ画像と選択範囲外のマスク、ドラッグ用のピンを描画する
 */
	final void drawOverlay() {
		if (baseBitmap != null) {
			int imageWidth = baseBitmap.getWidth();
			int imageHeight = baseBitmap.getHeight();
			int screenWidth = surfaceView.getWidth();
			int screenHeight = surfaceView.getHeight();
			int offsetX = (screenWidth - imageWidth) / 2;
			int offsetY = (screenHeight - imageHeight) / 2;
			Canvas canvas = surfaceHolder.lockCanvas();
			canvas.drawColor(Color.BLACK);

			canvas.drawBitmap(baseBitmap, offsetX, offsetY, paint);
			// The whole mask is filled with translucent grey and the crop rectangle is then
			// cleared, so only the area outside the crop is dimmed. The mask uses image
			// coordinates because it is drawn at the offset.
			maskBitmap.eraseColor(0xc0808080);
			Canvas maskCanvas = new Canvas(maskBitmap);
			maskCanvas.clipRect(imageWidth * cropLeft, imageHeight * cropTop, imageWidth * cropRight, imageHeight * cropBottom);
			maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(maskBitmap, offsetX, offsetY, paint);

			// Half the pin size is subtracted so each pin is centred on its point. Averaging tl
			// and br keeps the midpoint pins centred as well, because both carry the same shift.
			PointF tl = new PointF(imageWidth * cropLeft + offsetX - (pinBitmap.getWidth() / 2), imageHeight * cropTop + offsetY - (pinBitmap.getHeight() / 2));
			PointF br = new PointF(imageWidth * cropRight + offsetX - (pinBitmap.getWidth() / 2), imageHeight * cropBottom + offsetY - (pinBitmap.getHeight() / 2));
			canvas.drawBitmap(pinBitmap, tl.x, tl.y, paint);
			canvas.drawBitmap(pinBitmap, br.x, tl.y, paint);
			canvas.drawBitmap(pinBitmap, tl.x, br.y, paint);
			canvas.drawBitmap(pinBitmap, br.x, br.y, paint);
			canvas.drawBitmap(pinBitmap, (tl.x + br.x) / 2, tl.y, paint);
			canvas.drawBitmap(pinBitmap, (tl.x + br.x) / 2, br.y, paint);
			canvas.drawBitmap(pinBitmap, tl.x, (tl.y + br.y) / 2, paint);
			canvas.drawBitmap(pinBitmap, br.x, (tl.y + br.y) / 2, paint);

			surfaceHolder.unlockCanvasAndPost(canvas);

		}
	}



	@Override
	public void onBackPressed() {
		finishWithResult(true);
	}



/**
 * アクティビティを生成する
 * @param savedInstanceState Bundle 退避されたデータ
 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 共通設定の準備処理
		app = (AppGlobal)getApplication();
		// Theme and window feature are set before super.onCreate and setContentView, where Android
		// requires them.
		setTheme(app.preferences.themeStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (!app.locale.equals(Locale.getDefault())) {
			app.setLocale(app.locale);
		}
		handler = new Handler();
		setContentView(R.layout.sb_margin);

		// 選択マスク領域の表示準備
		surfaceView = new SurfaceView(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);

		// ドラッグ用のピンのイメージを設定
		pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dragpin);
		touchRange = pinBitmap.getWidth();
		LinearLayout layout = (LinearLayout) findViewById(R.id.bookShelfContents);
		layout.addView(surfaceView);
		surfaceView.setOnTouchListener(this);
		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

		// 選択中の文書の情報を保持する
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean");
		Intent parentIntent = getIntent();
		settingMode = parentIntent.getIntExtra("settingMode", 0);
		fromDocumentView = parentIntent.getBooleanExtra("fromDocumentView", false);
		pageLabel = (TextView) findViewById(R.id.bookShelfPageLabel);

		// 画面の表示を設定
		TextView titleLabel = (TextView) findViewById(R.id.bookShelfTitleLabel);
		if (settingMode == 1) {	// 1: 表紙設定
			titleLabel.setText(R.string.name_coverSetting);
		}
		else {
			titleLabel.setText(R.string.name_TrimingSetting);
		}
		// 設定済みの値を読み込む
		loadCropSettings();

		// 文書ページの描画準備
		if (app.documentPager == null) {
			int engineType = app.preferences.engineType;
			documentLoader = PageRenderer.create(bookItem, engineType);
			if (documentLoader != null) {
				documentLoader.setKey(app.cmapsPath);
				if (documentLoader.open(this, bookItem) != 0) {
					documentLoader = null;
				}
			}
		}
		else {
			documentLoader = app.documentPager;
		}

		// 各種コントロールの準備
		Button bookShelfBackButton = (Button) findViewById(R.id.bookShelfBackButton);
		bookShelfBackButton.setOnClickListener(new MarginEnableClickListener(this));
		Button bookShelfCancelButton = (Button) findViewById(R.id.bookShelfCancelButton);
		bookShelfCancelButton.setOnClickListener(new MarginDisableClickListener(this));
		ImageButton bookShelfGoBackButton = (ImageButton) findViewById(R.id.bookShelfGoBackButton);
		bookShelfGoBackButton.setOnClickListener(new PreviousPageClickListener(this));
		ImageButton bookShelfGoForwardButton = (ImageButton) findViewById(R.id.bookShelfGoForwardButton);
		bookShelfGoForwardButton.setOnClickListener(new NextPageClickListener(this));
	}



	@Override
	public void onDestroy()
	{
		// Only a loader this activity opened itself is closed, leaving the app's shared one open.
		if (documentLoader != null && app.documentPager == null) {
			documentLoader.close();
		}
		documentLoader = null;
		super.onDestroy();
	}



	@Override
	protected void onPause() {
		app.applyScreenPolicy(this, false);
		super.onPause();
	}



	@Override
	public void onResume()
	{
		super.onResume();
		app.applyScreenPolicy(this, true);
		setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		// Full screen applies only when the activity was started from the document view and the
		// status-bar preference is off.
		if (app.preferences.loadBoolean("StatusbarVisible", false) || !fromDocumentView) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}



	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		boolean result = true;
		// Returning true for every event keeps the rest of the gesture coming to this view. DOWN
		// picks a handle, MOVE acts only when one was hit, and UP or CANCEL ends the drag.
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragMode = hitTestHandle(e.getX(), e.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragMode > 0) {
					moveDragHandle(e.getX(), e.getY());
					drawOverlay();
				}
				break;
			case MotionEvent.ACTION_UP:
				dragMode = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragMode = 0;
				break;
		}
		return result;
	}



	// SurfaceView 関連
/**
 * サーフェイスが生成されたときの処理
 * @param holder SurfaceHolder
 */
	public void surfaceCreated(SurfaceHolder holder) {
	}



/**
 * サーフェイスが変更されたときの処理
 * @param holder SurfaceHolder
 * @param format 画像フォーマット
 * @param w 横幅（ピクセル）
 * @param h 高さ（ピクセル）
 */
	@Override
	public void surfaceChanged(SurfaceHolder holder,int format,int w,int h)
	{
		// The old bitmap no longer fits the new surface size, so it is dropped and the page is
		// rendered again.
		baseBitmap = null;
		refreshPageInfo();
	}



/**
 * サーフェイスが破棄されたときの処理
 * @param holder SurfaceHolder
 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}



}
