/*
 * Full-screen video player for a BookItem passed in the intent. onCreate wires the layout, the
 * MediaController and the listener classes, each of which receives this activity. onResume sets
 * the video source and shows a cancelable wait dialog, and onPause records the position and
 * pauses. Size fields, pd, video and the panels are package-visible for those listeners.
 * closeActivity either moves the task to the back or returns the book as the activity result,
 * depending on the launch extras.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class VideoViewActivity extends Activity {
	AppGlobal app;
	
	// View
	private MediaController mediaController;
	private Handler handler = new Handler();
	/**
	 * Pending auto-hide callback, kept so the next show or hide can cancel it.
	 */
	private Runnable hideRunnable = null;
	ProgressDialog pd;
	/**
	 * Server section active at creation, restored in onResume if it has changed since.
	 */
	private int lastServerSection = 0;
	/**
	 * Set when closing as the top activity, so onPause skips applyScreenPolicy(this, false).
	 */
	private boolean finishing = false;
	/**
	 * Back panel size; layoutVideo does nothing until these and the video size are all nonzero.
	 */
	float viewWidth = 0, viewHeight = 0;
	float videoWidth = 0, videoHeight = 0;
	/**
	 * Playback position captured in onPause just before pausing.
	 */
	int savedPosition = 0;
	
	// Database
	private DatabaseHelper storage;
	private BookItem bookItem;
	
	// Views
	View backPanel, controlPanel;
	VideoView video;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.log("VideoActivity", "onSaveInstanceState");
		// The book is serialized into the state bundle so onRestoreInstanceState can bring it back
		// after recreation.
		outState.putSerializable("bookItemBean", bookItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log("VideoActivity", "onRestoreInstanceState");
		bookItem = (BookItem) savedInstanceState.getSerializable("bookItemBean");
	}
	
	final void layoutVideo() {
		// Any zero dimension skips the layout, which also keeps the divisions below from dividing
		// by zero.
		if (viewWidth * viewHeight * videoWidth * videoHeight != 0) {
			float useWidth, useHeight;
			// Fits the video inside the view, keeping its aspect ratio. Example: a 1080x1920 view
			// and a 1920x1080 video compare 0.5625 with 1.78, so the width is 1080 and the height
			// is 1080*(1080/1920)=607.5.
			if (viewWidth / viewHeight > videoWidth / videoHeight) {
				useHeight = viewHeight;
				useWidth = videoWidth * (useHeight / videoHeight);
			} else {
				useWidth = viewWidth;
				useHeight = videoHeight * (useWidth / videoWidth);
			}
			// Centers the fitted rectangle, truncating before halving: (int)(1920-607.5)=1312, so
			// top is 656 and left is 0.
			int left = ((int)(viewWidth - useWidth)) / 2;
			int top = ((int)(viewHeight - useHeight)) / 2;
			DebugLog.log("size w:" + useWidth + " h:" + useHeight);
			DebugLog.log("video w:" + videoWidth + " h:" + videoHeight);
			DebugLog.log("view w:" + viewWidth + " h:" + viewHeight);
			video.layout(left, top, left + (int) useWidth, top + (int) useHeight);
		}
	}

	/**
	 * Any pending auto-hide is cancelled first, so at most one is scheduled. Showing keeps the
	 * panel and media controller up for 3000 ms and posts a new hide runnable with the same delay.
	 */
	final void setControlsVisible(boolean isVisible) {
		if (hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
			hideRunnable = null;
		}
		if (isVisible) {
			controlPanel.setVisibility(View.VISIBLE);
			mediaController.show(3000);
			hideRunnable = new VideoControllerHideRunnable(this);
			handler.postDelayed(hideRunnable, 3000);
		}
		else {
			controlPanel.setVisibility(View.INVISIBLE);
			mediaController.hide();
		}
	}

	final void closeActivity() {
		// Launched as the top activity: the task moves to the back and the activity finishes
		// without a result. Otherwise the book is returned with RESULT_OK.
		if (getIntent().getBooleanExtra("isTopActivity", false)) {
			finishing = true;
			app.analytics.dispatch();
			app.analytics.dispatch();
	        moveTaskToBack(true);
	        finish();
            // The close animation is applied only when the launch came from another task.
            if (this.getIntent().getBooleanExtra("fromAnotherTask", false)) {
            	this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            }
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("bookItemBean", bookItem);
			setResult(RESULT_OK, intent);
			finish();
	    	this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		}
		// storage is closed after either branch.
		storage.close();
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setControlsVisible(true);
		String orientation;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "landscape";
		} else {
			orientation = "portrate";
		}
    	app.analytics.sendEvent(app.userName , "ChangeOrientation", "ChangeOrientation(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ";orientation=" + orientation + ")", 1L);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        DebugLog.log("VideoActivity", "onCreate");
        app = ((AppGlobal) getApplication());
		// setTheme must come before super.onCreate, and requestWindowFeature before
		// setContentView, or Android does not apply them.
		setTheme(app.preferences.themeStyle);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		storage = new DatabaseHelper(getApplicationContext(), app.databaseName);
		// Load from intent
		bookItem = (BookItem) getIntent().getSerializableExtra("bookItemBean");
		// The app locale is reapplied before the layout is inflated when the default locale
		// differs.
		if (!app.locale.equals(Locale.getDefault())) {
			app.setLocale(app.locale);
		}
		// Load layout
        setContentView(R.layout.sb_videoview);
		lastServerSection = app.serverSection;
		backPanel = findViewById(R.id.backPannel);
		backPanel.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener(this));
		controlPanel = findViewById(R.id.controllPannel);
		TextView titleLabel = (TextView) findViewById(R.id.mainViewTitleLabel);
		// bookItem must be present in the intent extras; its viewName becomes the title.
		titleLabel.setText(bookItem.viewName);
		Button back = (Button) findViewById(R.id.view_button_back);
        back.setOnClickListener(new VideoClickListener(this));
        video = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        // The controller is attached here and later shown or hidden by setControlsVisible.
        video.setMediaController(mediaController);
        video.setOnPreparedListener(new VideoPreparedListener(this));
        video.setOnErrorListener(new VideoErrorListener(this));
		backPanel.setOnTouchListener(new VideoTouchListener(this));
	}
	
    @Override
	protected void onDestroy() {
		DebugLog.log("VideoActivity", "onDestroy");
		storage.close();
        super.onDestroy();
	}
    
    @Override
    protected void onPause() {
		DebugLog.log("VideoActivity", "onPause");
        // The wait dialog is dismissed and dropped so the next onResume builds a fresh one.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            pd = null;
        }
		if (!finishing) {
			app.applyScreenPolicy(this, false);
		}
		// The position is read before pause() is called.
		savedPosition = video.getCurrentPosition();
		video.pause();
		app.analytics.dispatch();
        super.onPause();
    }

    @Override
	public void onResume() {
        super.onResume();
        DebugLog.log("VideoActivity", "onResume");
		// This pairs with the applyScreenPolicy(this, false) call in onPause.
		app.applyScreenPolicy(this, true);
		// Orientation and status bar come from preferences; the defaults are unspecified
		// orientation and full screen.
		setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		if (app.preferences.loadBoolean("StatusbarVisible", false)) {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// A stored 0 is never restored.
		if (lastServerSection > 0 && lastServerSection != app.serverSection) {
			app.selectServerSection(lastServerSection);
		}
		// Chooses between a server URL under files/fileName/ and a path under bookItem.directory;
		// both end in fileName.extension.
		if (bookItem.isDownloaded) {
			String downloadURI = app.serverURL + "files/" + bookItem.fileName + "/" + bookItem.fileName + "." + bookItem.extension;
			video.setVideoURI(Uri.parse(downloadURI));
		}
		else {
			String localURI =  bookItem.directory + "/" + bookItem.fileName + "." + bookItem.extension;
			video.setVideoPath(localURI);
		}
		// pd is null on the first resume and after each onPause, so every resume shows the wait
		// dialog; cancelling it goes to VideoCancelListener.
		if (pd == null) {
	        pd = new ProgressDialog(this);
	        pd.setMessage(getString(R.string.msg_please_wait));
	        pd.setIndeterminate(false);
	        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pd.setCancelable(true);
	        pd.setOnCancelListener(new VideoCancelListener(this));
	        pd.show();
		}
    }
	
    @Override
    public void onStart() {
        super.onStart();
		DebugLog.log("VideoActivity", "onStart");
    }

    @Override
    public void onStop() {
		DebugLog.log("VideoActivity", "onStop");
        super.onStop();
    }
}
