/*
 * Notifications are cleared and the database opened once in onCreate, and each onStart re-reads
 * the launch intent into uri, mimeType and intentLink. Work runs on background threads
 * (CleanupRunnable, AppStartLoginTask, LoginRunnable, ItemDownloadTask, AppStartFetchTask) while
 * one shared progressDialog field shows progress, and results come back through handler classes.
 * openItem chooses, from app.getOpenMode, between starting a viewer and downloading first.
 * startViewer launches a document or video viewer in a new task and finishes this activity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

/**
 * Launch entry. It reads the incoming intent, then either prepares the cmaps directory or installs
 * update info before opening content.
 */
public class AppStartActivity extends Activity {

    ProgressDialog progressDialog;
    AppGlobal app;
    DatabaseHelper database;
    Uri uri = null;
    String mimeType = null;
	UriQueryParams intentLink = null;
	Handler handler = new Handler();
	boolean fromAnotherTask = false;

	public void onCreate(Bundle savedInstanceState) {
	    // cancelAll removes every notification this app has posted.
	    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancelAll();
		app = (AppGlobal)getApplication();
	    setTheme(app.preferences.themeStyle);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!app.locale.equals(Locale.getDefault())) {
        	app.setLocale(app.locale);
        }

		// Closed in onDestroy.
		database = new DatabaseHelper(this, app.databaseName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.log("AppStartActivity", "onConfigurationChanged");
	}

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    public void onStart() {
    	super.onStart();
		DebugLog.log("AppStartActivity", "onStart");

		// Reset on each start so values from an earlier intent do not linger when the new one has
		// no file or content data.
		uri = null;
		mimeType = null;
	    Intent intent = getIntent();
	    // Read on each start; it chooses the update path below and is forwarded to the viewer in
	    // startViewer.
	    fromAnotherTask = intent.getBooleanExtra("fromAnotherTask", false);
	    final String scheme = intent.getScheme();
	    if (scheme != null) {
		    // file and content schemes keep the data Uri and MIME type as they are.
		    if (scheme.equals("file") || scheme.equals("content")) {
			    uri = intent.getData();
			    mimeType = intent.getType();
		    } else {
	            // Any other scheme is parsed as a link. With an empty server the link is dropped,
	            // and only http or https keep their data as uri.
	            intentLink = new UriQueryParams(intent.getData());
	            if (intentLink.server.equals("")) {
	            	if (scheme.equals("http") || scheme.equals("https")) {
	            		uri = intent.getData();
	            	}
	            	intentLink = null;
	            }
		    }
	    }

	    // This StartupHandler is used only by the cmaps path; the update path builds its own
	    // AppStartResultHandler.
	    final Handler handler = new StartupHandler(this);
	    if (fromAnotherTask) {
			// 外部からのオープン指示で動き出したときにはアップデートをする
			checkUpdate();
		} else prepareCmapsDir(handler);
	}
	
	/**
	 * ディレクトリを作成し、格納ファイル数に応じて削除と準備処理を行う
	 */
	private void prepareCmapsDir(final Handler handler) {

		final File cmapsDir = new File(app.cmapsPath);
		// mkdirs leaves an existing directory as it is.
		cmapsDir.mkdirs();

		// 判定条件は設定によって異なる
		boolean needsDelete = false;
		// With cacheMode 1, fewer than 156 entries clears and prepares; 100 entries, say, does.
		// list counts subdirectories too, but only plain files are deleted.
		if (app.preferences.cacheMode == 1) {
			if (cmapsDir.list().length < 156) {
				// 格納されているファイルを全部消す。
				needsDelete = true;
				final File[] cmapsFiles = cmapsDir.listFiles();
				for (int fi = 0; fi < cmapsFiles.length; fi++) {
					if (cmapsFiles[fi].isFile())
						cmapsFiles[fi].delete();
				}
			}
		} else {
			// Other modes: 5 or more entries clears and prepares, fewer than 3 prepares without
			// deleting, and exactly 3 or 4 leaves both off.
			if (cmapsDir.list().length >= 5) {
				// 格納されているファイルを全部消す。
				needsDelete = true;
				final File[] cmapsFiles = cmapsDir.listFiles();
				for (int fi = 0; fi < cmapsFiles.length; fi++) {
					if (cmapsFiles[fi].isFile())
						cmapsFiles[fi].delete();
				}
			} else if (cmapsDir.list().length < 3) {
				needsDelete = true;
			}
		}

		// An unset manualVersion reads as 0, so edition 1000 without a stored version always
		// prepares.
		if (app.preferences.edition == 1000 && app.preferences.loadInt("manualVersion", 0) < 1201) {
			// マニュアルのバージョンが古い場合も準備処理を行う
			needsDelete = true;
		}

		// Preparation runs CleanupRunnable on a new thread behind a non-cancelable spinner;
		// otherwise message 0 goes to the handler at once.
		if (needsDelete) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.msg_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread(new CleanupRunnable(this, handler)).start();
		} else handler.sendEmptyMessage(0);	// 準備処理不要
	}
	
	/**
	 * アップデート情報をインストールする
	 */
    final void checkUpdate() {
    	// Results of the update install go to AppStartResultHandler.
    	final Handler handler = new AppStartResultHandler(this);
    	installUpdate(handler);
    }

    private void installUpdate(final Handler handler) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_Installing_updateInfo));
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable, so the spinner stays until other code dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new AppStartLoginTask(this, handler)).start();
    }    

    final void installPackage(String serverUrl, String userName, String password, int isGuest, boolean fromThisApp) {

        if (progressDialog != null && progressDialog.isShowing())   {
        	progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_Installing_content));
        progressDialog.setIndeterminate(true);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelable, unlike the cleanup and update spinners.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // LoginRunnable gets the credentials and fromThisApp on a new thread.
        LoginRunnable loginTask = new LoginRunnable(this, serverUrl, userName, password, isGuest, fromThisApp);
        Thread thread = new Thread(loginTask);
        thread.start();
    }

    /**
     * ログインダイアログを表示する
     */
	final void showLoginDialog(final String serverUrl, final String userName, final String password, final int isGuest, final boolean isRetry) {

        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dlg_account, null);
        final EditText urlText = (EditText) textEntryView.findViewById(R.id.dialog_edittext1);
        final EditText userText = (EditText) textEntryView.findViewById(R.id.dialog_edittext2);
        final EditText passText = (EditText) textEntryView.findViewById(R.id.dialog_edittext3);
        final CheckBox guestCheck = (CheckBox) textEntryView.findViewById(R.id.checkBox1);
        final LinearLayout childFrame = (LinearLayout)textEntryView.findViewById(R.id.dialog_layoutChildFrame);

        urlText.setText(serverUrl);
        userText.setText(userName);
        passText.setText(password);
        // Focus goes to the password field once the given values are filled in.
        passText.requestFocus();
        // Guest flag 0 shows the credential frame with the box unchecked; any other value hides it
        // with the box checked.
        if (isGuest == 0) {
            childFrame.setVisibility(View.VISIBLE);
            guestCheck.setChecked(false);
        }
        else {
            childFrame.setVisibility(View.GONE);
            guestCheck.setChecked(true);
        }
        guestCheck.setOnCheckedChangeListener(new CheckedVisibilityListener(this, childFrame));

        AlertDialog.Builder alert = new AlertDialog.Builder( this );
        alert.setTitle(getString(R.string.name_account));
        alert.setView(textEntryView);
        // isRetry is handed on to LoginDialogClickListener; cancelling goes to
        // FinishDialogClickListener.
        alert.setPositiveButton(getString(R.string.btn_login), new LoginDialogClickListener(this, urlText, userText, passText, guestCheck, isRetry));
        alert.setNegativeButton(getString(R.string.btn_cancel), new FinishDialogClickListener(this));
        alert.show();
    }
	
	void openItem(final BookItem bookItem) {

		// A null item ends this activity with the close animation and opens nothing.
		if (bookItem == null) {
			finish();
	    	overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			return;
		}

        // A page of 0 is replaced by singleBookAppInitPage, which itself defaults to 0.
        if (bookItem.lastReadPage == 0) {
        	bookItem.lastReadPage = app.preferences.loadInt("singleBookAppInitPage", 0);
        }
		// Mode 1 opens as downloaded. Mode 2 opens as downloaded when skipDownload is 1 and
		// downloads first otherwise. Mode 3 opens with isDownloaded false. Any other mode does
		// nothing, leaving this activity open.
		final int openMode = app.getOpenMode(bookItem);
		switch (openMode) {
		case 1:
			bookItem.isDownloaded = true;
			startViewer(bookItem);
			break;
		case 2:
			if (app.preferences.skipDownload == 1) {
				bookItem.isDownloaded = true;
				startViewer(bookItem);
			} else {
				bookItem.isDownloaded = false;
				downloadItem(bookItem);
			}
			break;
		case 3:
			bookItem.isDownloaded = false;
			startViewer(bookItem);
			break;
		default:
			break;
		}
	}
	
	void startViewer(final BookItem bookItem) {

		Intent intent = null;
		// A non-null normalized extension opens the document viewer and mp4 opens the video
		// viewer; any other extension starts nothing and leaves this activity running.
		if (app.normalizeExtension(bookItem.extension) != null) {
			intent = new Intent(getApplicationContext(), DocumentViewActivity.class);
		} else if (bookItem.extension.equals("mp4")) {
			intent = new Intent(getApplicationContext(), VideoViewActivity.class);
		}
		if (intent != null) {
	        // The viewer starts with NEW_TASK and CLEAR_TOP, carrying the item, the top-activity
	        // flag and fromAnotherTask.
	        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            app.startLockPending = true;
			intent.putExtra("bookItemBean", bookItem);
			intent.putExtra("isTopActivity", true);
			intent.putExtra("fromAnotherTask", fromAnotherTask);
			startActivity(intent);
	        overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	        // A stored server API version above the app's own shows an update toast; a missing
	        // value reads as 0.
	        if (app.preferences.loadInt("serverAPIVersion", 0) > app.apiVersion) {
                app.showToast(getString(R.string.msg_update_thisApp));
	        }
			finish();

	        // The analytics label records localFile or streaming from isDownloaded, after finish
	        // has been called.
	        if (bookItem.isDownloaded) {
	            app.analytics.sendEvent(app.userName, "BsOpenItem", "BsOpenItem(" + bookItem.seqId + "." + bookItem.viewName + ";type=localFile)", 1L);
	        } else {
	            app.analytics.sendEvent(app.userName, "BsOpenItem", "BsOpenItem(" + bookItem.seqId + "." + bookItem.viewName + ";type=streaming)", 1L);
	        }
		}
	}

	private void downloadItem(final BookItem bookItem) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(AppStartActivity.this);
		progressDialog.setMessage(getString(R.string.msg_Downloding_content_file));
		// A determinate horizontal bar; the dialog itself is handed to ItemDownloadTask, with
		// AppStartDownloadHandler for the result.
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setOwnerActivity(this);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
				getString(R.string.btn_cancel), new AppStartProgressCancelListener(this));
		progressDialog.show();
		final AppStartDownloadHandler downloadHandler = new AppStartDownloadHandler(this, bookItem); // ダウンロード用ハンドラ
		final Runnable fetchTask = new ItemDownloadTask(app, progressDialog, bookItem, downloadHandler);
		new Thread(fetchTask).start();
	}

    final void downloadFile() {

		if (progressDialog != null && progressDialog.isShowing())	{
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_Downloding_content_file));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		// Touches outside do not cancel it; the cancel button goes to AppStartCancelListener.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOwnerActivity(this);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
				getString(R.string.btn_cancel), new AppStartCancelListener(this));
		progressDialog.show();

		final AppStartErrorHandler errorHandler = new AppStartErrorHandler(this);
		// uri must already be set by onStart, either from file or content data or from an http or
		// https link without a server.
		final String url = uri.toString();
		final Runnable fetchTask = new AppStartFetchTask(this, url, errorHandler);
		new Thread(fetchTask).start();	        
	}
}
