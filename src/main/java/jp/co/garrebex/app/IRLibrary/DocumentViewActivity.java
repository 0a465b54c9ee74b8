/*
 * Hosts a document reader view and serves as its FigureController, receiving callbacks for figure
 * edits, page seeks, link taps, zoom and menu choices. Once the window attaches, it shows a
 * non-cancelable spinner and starts a background page-load task. Later page-seek callbacks start a
 * download or cache build, and a delayed runnable on the shared handler follows its progress. The
 * BookItem from the launching intent is the shared state: edits mark it, and it is upserted into
 * the database and handed back when the activity closes. Menu choices launch sub-activities for
 * result, and their result codes carry a page to jump to, a next book, an updated item or a
 * follow-up menu.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;
import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;
import jp.TorviVex.SideBooks.DocumentView.Figure;
import jp.TorviVex.SideBooks.DocumentView.FigureController;
import jp.TorviVex.SideBooks.DocumentView.TextHit;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class DocumentViewActivity extends Activity implements FigureController
{
	/**
	 * The open book: replaced by sub-activity results and by restored instance state, and put
	 * under "bookItemBean" into each intent and result this activity sends.
	 */
	BookItem bookItem;

	AppGlobal appGlobal;
	DatabaseHelper bookStore;
	DocumentMainView documentView;

	ContentDownloader bookLoader;
	DocumentCacheBuilder pageLoader;

	ProgressDialog progressDialog;

	Handler handler = new Handler();
	/**
	 * The progress runnable last posted to handler; releaseResources removes only this one.
	 */
	private Runnable pendingRunnable;
	/**
	 * Set only when closing as the top activity, so the following onPause skips applyScreenPolicy.
	 */
	private boolean closing = false;
	/**
	 * Snapshot taken in onCreate; onResume switches back to it when the global value has changed.
	 */
	private int initialServerSection = 0;		//アクティビティ再開時にサーバセッションの状態が変わっているかどうかの検出
	/**
	 * Page requested by a sub-activity result, applied on the next window focus; 0 means none.
	 */
	private int pendingPage = 0;
	/**
	 * With viewMode 1, this chooses whether menu 2 or 3 opens thumbnails; results asking for index
	 * set it false, thumbnails true.
	 */
	private boolean useThumbView = true;

	//パスワード変換
	void setPassword(String inputStr)
	{
		// Both fields come from the same input: password gets appGlobal's encrypted form, tag
		// keeps the raw text.
		bookItem.password = appGlobal.encryptString(inputStr);
		bookItem.tag = inputStr;
	}

	//開くダイアログ表示
	final void showLoadingDialog()
	{
		// A spinner left from an earlier call is dismissed first, so only one shows.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(DocumentViewActivity.this);
		progressDialog.setMessage(getString(R.string.msg_please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key cannot cancel it, so the cancel listener fires only if cancel() is called
		// from code.
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DocumentCancelListener(this));
		progressDialog.show();

		final DownloadResultHandler startHandler = new DownloadResultHandler(this);
		// The page load runs on a new thread and reports its outcome through the result handler
		// built from this activity.
		final Runnable task = new PageLoadRunnable(this, startHandler);
		new Thread(task).start();
	}

	//パスワード入力ダイアログ表示
	final void showPasswordDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		EditText inputPass = new EditText(this);

		alert.setTitle(getString(R.string.menu_openItem));
		alert.setMessage(getString(R.string.msg_inputPassword));
		alert.setView(inputPass);
		alert.setCancelable(false);

		inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		//ダイアログボタンの追加
		alert.setNegativeButton(getString(R.string.btn_cancel), new DialogCancelListener(this));
		alert.setPositiveButton(getString(R.string.btn_ok), new TextConfirmClickListener(this, inputPass));

		alert.show();
	}

	final void startFigureLoad()
	{
		final RefreshHandler startHandler = new RefreshHandler(this);
		// Runs CurlModeLoadRunnable on a new thread, with a RefreshHandler for its reply.
		final Runnable task = new CurlModeLoadRunnable(this, startHandler);
		new Thread(task).start();
	}

	//初回ダウンロード開始
	final void startContentDownload()
	{
		final UpdateMessageHandler updateHandler = new UpdateMessageHandler(this);
		// The download starts first; a ProgressBarUpdater is posted 1000 ms later and kept in
		// pendingRunnable so releaseResources can remove it.
		bookLoader.startDownload(bookItem, updateHandler);
		pendingRunnable = new ProgressBarUpdater(this, updateHandler);
		handler.postDelayed(pendingRunnable, 1000);
	}

	//ファイルキャッシュ作成開始
	final void startCacheBuild()
	{
		final UpdateNoticeHandler updateHandler = new UpdateNoticeHandler(this);
		// Caching reads documentView.pageSource, so the view must still exist; the progress
		// runnable is tracked like the download one.
		pageLoader.startCaching(bookItem, updateHandler, documentView.pageSource);
		pendingRunnable = new ProgressUpdater(this);
		handler.postDelayed(pendingRunnable, 1000);
	}

	//閉じる
	final void finishWithResult()
	{
		// Both loaders are flagged first so background work stops before the item is saved and the
		// view is torn down.
		bookLoader.cancelled = true;
		pageLoader.cancelled = true;
		bookStore.upsertFileInfo(bookItem);

		// A top-of-task launch sends the task back and finishes; otherwise the updated item is
		// returned to the caller with RESULT_OK.
		if (getIntent().getBooleanExtra("isTopActivity", false))
		{
			closing = true;
			appGlobal.analytics.dispatch();
			appGlobal.analytics.dispatch();

			moveTaskToBack(true);
			finish();

			// The close animation applies here only when the launch also came from another task.
			if (getIntent().getBooleanExtra("fromAnotherTask", false))
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		}
		else
		{
			Intent retIntent = new Intent();
			retIntent.putExtra("bookItemBean", bookItem);
			setResult(Activity.RESULT_OK, retIntent);
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		}

		// Release happens now rather than in onDestroy; documentView becomes null, which tells
		// onDestroy to skip a second release.
		releaseResources();
	}

	/**
	 * Clears the global pager, cancels the pending progress runnable, and closes the view and
	 * database; documentView being null afterwards marks the release as done.
	 */
	private void releaseResources()
	{
		appGlobal.documentPager = null;
		handler.removeCallbacks(pendingRunnable);

		if (documentView != null)
		{
			documentView.close();
			documentView = null;
		}

		bookStore.close();
	}

	//図の編集リスナ
	@Override
	public long saveFigure(Figure item)
	{
		// Saved under the current server section and book; setting figureEdited makes
		// endFigureEdit persist the book and consider an upload.
		long result = bookStore.saveFigure(appGlobal.serverSection, bookItem.bookId, item);

		bookItem.figureEdited = 1;

		return result;
	}

	//図の編集終了時のリスナ
	@Override
	public void endFigureEdit()
	{
		// Acts only after some save or removal has set figureEdited to 1.
		if (bookItem.figureEdited == 1)
		{
			bookStore.upsertFileInfo(bookItem);

			//アナリティクスの送信(図を追加)
			appGlobal.analytics.sendEvent(appGlobal.userName,
										  "EditFigure",
										  "EditFigure(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")",
										  1L);

			//ローカルの場合やゲストの場合などはアップロードしない
			if (bookItem.isLocal == 0 && appGlobal.isGuest == 0 && appGlobal.preferences.edition != 3000)
			{
				Runnable task = new FigureUploadRunnable(this);
				new Thread(task).start();
			}
		}
	}

	//アナリティクス送信用リスナ
	@Override
	public void onZoomChanged(float zoomIn, float zoomOut)
	{
		String direction;

		// Any orientation other than landscape, including undefined, is reported as "portrate".
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			direction = "landscape";
		else
			direction = "portrate";

		// ZoomIn wins when both are 1; values other than exactly 1 send nothing.
		if (zoomIn == 1)
			appGlobal.analytics.sendEvent(appGlobal.userName,
										"ZoomIn",
										"ZoomIn(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ";orientation=" + direction + ")",
										1L);
		else if (zoomOut == 1)
			appGlobal.analytics.sendEvent(appGlobal.userName,
										"ZoomOut",
										"ZoomOut(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ";orientation=" + direction + ")",
										1L);
	}

	//メニュー選択時のリスナ
	@Override
	public void onMenuSelected(int menuId)
	{
		String className = null;
		String packageName = this.getPackageName();

		// With viewMode 1, menu ids 2 and 3 both open whichever of index or thumbnails was used
		// last. onActivityResult keeps useThumbView up to date.
		if (appGlobal.preferences.viewMode == 1)
		{
			//目次とサムネイルは最後に使った方を開く
			if (menuId == 2 || menuId == 3)
			{
				// For example, menuId 2 with useThumbView true becomes 3 and opens
				// BookThumbActivity.
				menuId = !useThumbView ? 2 : 3;
			}
		}

		// Ids 1–4, 9 and 90 name a sub-activity; 0 jumps to the top page and returns early; -1
		// closes; other ids do nothing.
		switch (menuId)
		{
			case 1:
				className = packageName + ".BookMarkActivity";
				break;

			case 2:
				className = packageName + ".BookIndexActivity";
				break;

			case 3:
				className = packageName + ".BookThumbActivity";
				break;

			case 4:
				className = packageName + ".BookSearchActivity";
				break;

			case 90:
				className = packageName + ".SettingActivity";
				break;

			case 9:
				className = packageName + ".AppInfoActivity";
				break;

			case 0:	//先頭ページへ
				int moveTo = 1;
				// In single-book app mode the top page is the saved "singleBookAppTopPage" value,
				// defaulting to 1.
				if (appGlobal.preferences.singleBookApp)
				{
					moveTo = appGlobal.preferences.loadInt("singleBookAppTopPage", 1);
				}

				appGlobal.analytics.sendEvent(appGlobal.userName,
						  "PushTopPageButton",
						  "PushTopPageButton(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")",
						  1L);

				documentView.moveDocPage(moveTo, 0);
				return;

			case -1:	//閉じる
				// className stays null here, so after closing nothing is launched.
				finishWithResult();
				break;

			default:
				break;
		}

		if (className != null)
		{
			try
			{
				// The class is resolved by name inside the app package; if none exists, the choice
				// has no effect.
				Intent intent = new Intent(getApplicationContext(), Class.forName(className));
				intent.putExtra("bookItemBean", bookItem);
				intent.putExtra("fromDocumentView", true);

				// menuId doubles as the request code, and every launch here uses a positive one,
				// so onActivityResult handles each result.
				startActivityForResult(intent, menuId);
				// The slide-in animation is used unless viewMode is 0 and the id is not 9; those
				// cases open without animation.
				if (appGlobal.preferences.viewMode != 0 || menuId == 9)
					overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
				else
					overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
			}
			catch (ClassNotFoundException e)
			{
			}
		}
	}

	//ページ移動（キャッシュ作成完了のチェックとか）
	@Override
	public void onPageSeek(int target, int page)
	{
		// Target 1 cancels both loaders; target 2 starts whichever job the book needs, but only
		// when that loader's status is 2.
		switch (target)
		{
		case 1:	//ダウンロード中断
			bookLoader.cancelled = true;
			pageLoader.cancelled = true;
			break;

		case 2:
			// Books with isLocal 0 are downloaded; local books get a page cache built instead.
			if (bookItem.isLocal == 0)
			{
				//未ダウンロード
				if (bookLoader.status == 2)
				{
					startContentDownload();
				}
			}
			else
			{
				//キャッシュファイル未作成
				if (pageLoader.status == 2)
				{
					startCacheBuild();
				}
			}
			break;
		}
	}

	@Override
	public void onReadPageChanged(BookItem item)
	{
		// Tracking is posted to handler so it runs after the view's callback has returned.
		handler.post(new PageViewTracker(this, item));
	}

	//リンクからのジャンプ
	@Override
	public void onLinkTapped(TextHit targetHit)
	{
		//メール、URLの場合はブラウザを開く
		if (targetHit.targetPage < 0)
		{
			// A negative targetPage means the link has no page; its text goes to openUrlOrDialog
			// with the dialog size from preferences.
			appGlobal.openUrlOrDialog(DocumentViewActivity.this, targetHit.text, appGlobal.preferences.dialogWidth, appGlobal.preferences.dialogHeight);
		}
		else
		{
			documentView.moveDocPage(targetHit.targetPage, 0);
		}

		//アナリティクスの送信（リンク元のページ位置）
		appGlobal.analytics.sendEvent(appGlobal.userName,
									  "JumpFromLink",
									  "JumpFromLink(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + targetHit.targetPage + ";linkto=" + targetHit.text + ")",
									  1L);
	}

	@Override
	public void removePageFigures(int page)
	{
		//sqliteに保存
		bookStore.deleteFigure(appGlobal.serverSection, bookItem.bookId, page);

		// Marking the book edited lets endFigureEdit save and upload after the deletion.
		bookItem.figureEdited = 1;
	}

	@Override
	public void saveBookSettings(BookItem item)
	{
		//SQLiteに保存
		bookStore.upsertFileInfo(item);
	}

	@Override
	public void removeFigureItem(Figure item)
	{
		//SQLiteに保存
		bookStore.deleteFigureById(item.id);

		bookItem.figureEdited = 1;
	}

	//キー入力判定
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean reverseVolume;
		// reverseVolume starts true only for reverse portrait on API 9+; it is flipped for
		// direction 1 in portrait, and flipped again in landscape. Examples: portrait with
		// direction 1 gives true; landscape with direction 0 gives true, so volume up goes to the
		// previous page.
		int orientation = appGlobal.getScreenOrientation(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
			reverseVolume = true;
		else
			reverseVolume = false;

		if (bookItem.direction == 1  && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			reverseVolume = !reverseVolume;

		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			reverseVolume = !reverseVolume;

		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Seek mode stays on while the key is held and is turned off on release; both
					// events are consumed, and other actions fall through to super.
					documentView.setPageSeekMode(true);
					if (reverseVolume)
					{
						documentView.goPrev();
					}
					else
					{
						documentView.goNext();
					}
					return true;
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					documentView.setPageSeekMode(false);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					documentView.setPageSeekMode(true);
					if (reverseVolume)
					{
						documentView.goNext();
					}
					else
					{
						documentView.goPrev();
					}
					return true;
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					documentView.setPageSeekMode(false);
					return true;
				}

				break;

			default:
				return super.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		DebugLog.log("DocumentView", "onActivityResult:" + requestCode + ", " + resultCode);

		// Results with request code 0 are ignored.
		if (requestCode > 0)
		{
			// Positive codes are page numbers; the jump waits for onWindowFocusChanged.
			if (resultCode > 0)	//ページキーは1以上
			{
				//ページ位置変更予約
				pendingPage = resultCode;
				bookItem.lastReadPage = resultCode;
			}
			else if (resultCode == -10000)	//次の本
			{
				// -10000 means a next book was picked; a null id fails equals and takes the
				// other-book path.
				String nextId = intent.getStringExtra("nextOpen");

				if (bookItem.bookId.equals(nextId))
				{
					// Same book: only jump, to nextPage, defaulting to 1.
					pendingPage = intent.getIntExtra("nextPage", 1);
				}
				else
				{
					//DB保存
					bookStore.upsertFileInfo(bookItem);

					Intent retIntent = new Intent();
					retIntent.putExtra("bookItemBean", bookItem);

					//nextOpenとnextPageを追加
					retIntent.putExtra("nextOpen", intent.getStringExtra("nextOpen"));
					retIntent.putExtra("nextPage", intent.getIntExtra("nextPage", 1));

					// For another book, the ids are passed up with the same -10000 code, so the
					// caller opens it.
					setResult(-10000, retIntent);
					finish();
					overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);

					releaseResources();
				}
			}
			else if (intent != null)
			{
				// Any other result that carries data may return an updated BookItem, which
				// replaces the current one and reloads the view with the stored background color,
				// gray by default.
				BookItem tempItem = (BookItem)intent.getSerializableExtra("bookItemBean");

				if (tempItem != null)
				{
					bookItem = tempItem;
					documentView.backgroundColor = appGlobal.preferences.loadInt("backGroundColor", Color.GRAY);
					documentView.setDocument(bookItem);
				}
			}
			else if (resultCode < 0)
			{
				// Reached only for negative codes with no data intent, because any data intent is
				// handled above; for example, -3 reopens thumbnails and sets useThumbView to true.
				String className = null;
				String packageName = this.getPackageName();

				int menuId = Math.abs(resultCode);

				switch (menuId)
				{
					case 1:
						className = packageName + ".BookMarkActivity";
						break;

					case 2:
						className = packageName + ".BookIndexActivity";
						useThumbView = false;
						break;

					case 3:
						className = packageName + ".BookThumbActivity";
						useThumbView = true;
						break;

					case 4:
						className = packageName + ".BookSearchActivity";
						break;

					case 5:	//先頭ページへ
						// Code -5 reuses menu id 0, including its analytics event.
						onMenuSelected(0);
						break;
				}

				if (className != null)
				{
					try
					{
						Intent nextIntent = new Intent(getApplicationContext(), Class.forName(className));
						nextIntent.putExtra("bookItemBean", bookItem);
						// Request code menuId brings that result back into this method; unlike
						// menu launches, it carries no "fromDocumentView" extra and uses no
						// animation.
						startActivityForResult(nextIntent, menuId);

						overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
					}
					catch (ClassNotFoundException e)
					{
					}
				}
			}
		}
	}


	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Loading begins once the window attaches; the pixel format is set just before the
		// spinner.
		getWindow().setFormat(PixelFormat.RGB_565);

		//読み込み中ダイアログ表示
		showLoadingDialog();
	}

	//バックキーで戻る動作
	@Override
	public void onBackPressed()
	{
		finishWithResult();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		//アナリティクスの送信(画面回転)
		String direction;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			direction = "landscape";
		else
			direction = "portrate";

		appGlobal.analytics.sendEvent(appGlobal.userName,
									"ChangeOrientation",
									"ChangeOrientation(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ";orientation=" + direction + ")",
									1L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate, so appGlobal is read first.
		appGlobal = (AppGlobal)getApplication();
		setTheme(appGlobal.preferences.themeStyle);
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//DBヘルパー等を先に作成
		bookStore = new DatabaseHelper(this.getApplicationContext(), appGlobal.databaseName);
		// onRestoreInstanceState may later replace this with the saved copy.
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean");

		// Static settings, shared by every DocumentMainView, are assigned before the view is built
		// below.
		DocumentMainView.viewMode = appGlobal.preferences.viewMode;
		DocumentMainView.compactMode = appGlobal.preferences.singleBookApp;
		DocumentMainView.engineType = appGlobal.preferences.engineType;

		DocumentMainView.cmapsPath = appGlobal.cmapsPath;
		DocumentMainView.dataDir = appGlobal.cacheRootPath;

		//言語切替
		if (!appGlobal.locale.equals(Locale.getDefault()))
		{
			appGlobal.setLocale(appGlobal.locale);
		}

		documentView = new DocumentMainView(this);

		bookLoader = new ContentDownloader(this.appGlobal);
		pageLoader = new DocumentCacheBuilder(this.appGlobal);

		initialServerSection = appGlobal.serverSection;

		//メディア音量制御の設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy()
	{
		DebugLog.log("DocumentActivity", "onDestroy");
		// Back and the next-book result have released them already.
		if (documentView != null)
			releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Screen policy is applied with false here and with true in onResume.
		if (!closing)
			appGlobal.applyScreenPolicy(this, false);

		// Queued analytics are flushed on every pause.
		appGlobal.analytics.dispatch();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		DebugLog.log("DocumentView", "onRestoreInstanceState");

		// Replaces the intent's item with the copy saved under the same key in
		// onSaveInstanceState.
		bookItem = (BookItem)savedInstanceState.getSerializable("bookItemBean");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DebugLog.log("DocumentView", "onResume");

		appGlobal.applyScreenPolicy(this, true);

		//画面方向の設定
		setRequestedOrientation(appGlobal.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

		// The status bar shows only when the preference is true; by default the window is full
		// screen.
		if (appGlobal.preferences.loadBoolean("StatusbarVisible", false))
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Re-read on each resume, so preference changes made while paused take effect.
		documentView.showTitle = appGlobal.preferences.loadBoolean("enableIndexMapView", true);
		documentView.showBorder = appGlobal.preferences.loadBoolean("visibleLinkButton", appGlobal.preferences.defaultLinkVisible);

		// For example, with 2 captured at creation and 5 now, section 2 is selected again; a zero
		// snapshot skips this.
		if (initialServerSection > 0 && initialServerSection != appGlobal.serverSection)
		{
			appGlobal.selectServerSection(initialServerSection);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		DebugLog.log("DocumentView", "onSaveInstanceState");

		bundle.putSerializable("bookItemBean", bookItem);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		DebugLog.log("DocumentView", "onWindowFocusChanged:" + hasFocus);

		// The pending page is applied once, then reset to 0.
		if (hasFocus && pendingPage > 0)
		{
			documentView.moveDocPage(pendingPage, 0);
			pendingPage = 0;
		}
	}
}
