package jp.co.garrebex.app.IRLibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libraryserver.LibraryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the start command and the tests: serves the stand-in library on
 * 127.0.0.1 (the JVM's HTTP proxy, so the library hosts that the app names reach it), starts
 * activities as Android would, runs the main looper while the app's threads work, follows each
 * activity the app starts and hands results back to the one that asked for them.
 */
public class AppHost {
	static LibraryServer server;

	/** The activities in their task, the newest last. */
	public final List<Activity> stack = new ArrayList<Activity>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public static LibraryServer startLibrary(File folder) throws IOException {
		if (server == null) {
			server = LibraryServer.start(folder, 0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		stack.add(controller.get());
		requestCodes.add(-1);
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/**
	 * Runs the main looper and lets the app's threads work, follows started and finished
	 * activities, until nothing has changed for quietMillis or timeoutMillis have passed.
	 */
	public void settle(long quietMillis, long timeoutMillis) throws InterruptedException {
		long start = System.currentTimeMillis();
		long quiet = start;
		while (System.currentTimeMillis() - start < timeoutMillis) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			busy |= follow();
			if (busy) {
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet > quietMillis) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Starts the activity the app asked for, or closes the finished one; true if one did. */
	private boolean follow() {
		IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		if (next != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				start(cls, next.intent);
				requestCodes.set(requestCodes.size() - 1, next.requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
		Activity top = top();
		if (top != null && top.isFinishing()) {
			stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			Activity caller = top();
			if (caller != null && requestCode >= 0) {
				shadowOf(caller).callOnActivityResult(requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			return true;
		}
		return false;
	}

	/** The texts the screen shows: the top activity's and the showing dialog's. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null) {
			collectTexts(top().getWindow().getDecorView(), texts);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the top activity's window at the screen's size into a PNG file. */
	public void saveScreen(File file) throws IOException {
		View decor = top().getWindow().getDecorView();
		int width = top().getResources().getDisplayMetrics().widthPixels;
		int height = top().getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
