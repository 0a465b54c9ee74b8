package jp.co.garrebex.app.IRLibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.Preference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import libraryserver.LibraryServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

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
		// the device's storage as StatFs tells it: 1 GB free where the reader keeps library pages
		org.robolectric.shadows.ShadowStatFs.registerStats(((AppGlobal)RuntimeEnvironment.getApplication()).cacheRootPath, 262144, 262144, 262144);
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

	/** A VIEW intent as another app sends it (type may be null). */
	public static Intent view(String uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), type);
		return intent;
	}

	/** A library link (UriQueryParams) to the library at server, with more query parameters. */
	public static Intent libraryLink(String server, String query) {
		return view("http://open.backshelf.jp/?server=" + Uri.encode(server) + query, null);
	}

	/**
	 * Lets the app work as settle does until it asks for an activity of this class; returns that
	 * intent without starting the activity, or null after timeoutMillis.
	 */
	public Intent settleUntilStarted(Class<? extends Activity> activityClass, long timeoutMillis) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < timeoutMillis) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(activityClass.getName())) {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			follow();
			Thread.sleep(50);
		}
		return null;
	}

	/** The texts the screen shows: the top activity's and the showing dialog's. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null) {
			collectTexts(top().getWindow().getDecorView(), texts);
		}
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/** Serves another library folder (one a test made) from now on; startLibrary then keeps it. */
	public static LibraryServer serveLibrary(File folder) throws IOException {
		if (server != null) {
			server.stop();
			server = null;
		}
		return startLibrary(folder);
	}

	/**
	 * The media player's part for a VideoView: reads the video it was given (a file path, or a URL
	 * through the proxy) and reports it prepared, or an error when that is no MP4 file; returns
	 * the bytes read.
	 */
	public byte[] playVideo(VideoView view) throws InterruptedException {
		ShadowVideoView video = shadowOf(view);
		byte[] data = new byte[0];
		try (InputStream in = video.getVideoPath() != null ? new FileInputStream(video.getVideoPath()) : new URL(video.getVideoURIString()).openStream()) {
			data = in.readAllBytes();
		} catch (IOException e) {
		}
		if (data.length >= 8 && new String(data, 4, 4, StandardCharsets.US_ASCII).equals("ftyp")) {
			video.getOnPreparedListener().onPrepared(new MediaPlayer());
		} else {
			video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		settle(500, 10000);
		return data;
	}

	/** The compositor's part for a SurfaceView laid out on the screen: makes its surface at the view's size. */
	public void showSurface(SurfaceView view) throws InterruptedException {
		((ShadowSurfaceView.FakeSurfaceHolder)view.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		settle(500, 20000);
	}

	/** The cold start from the launcher on the sample library, up to the screen it settles on. */
	public Activity startApp() throws IOException, InterruptedException {
		startLibrary(new File("stubs/library"));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		start(AppStartActivity.class, intent);
		settle(1500, 30000);
		return top();
	}

	/** From the shelf: Accounts, then the list's first row, the local bookshelf. */
	public BookShelfViewActivity openLocalShelf() throws InterruptedException {
		click(R.id.bookShelfAccountButton);
		BookShelfViewActivity shelf = (BookShelfViewActivity)tapRow(0);
		// on first use the local shelf asks for its home folder: the one it offers
		if (shelf.app.serverSection != 0) {
			dialogButton(AlertDialog.BUTTON_POSITIVE);
		}
		return shelf;
	}

	/** The shelf's item shown under this name. */
	public static BookItem shelfItem(BookShelfViewActivity shelf, String name) {
		for (BookItem item : shelf.items.values()) {
			if (item.viewName.equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name + " not on the shelf");
	}

	/** The names of the shelf's items, in the order it shows them. */
	public static List<String> shelfNames(BookShelfViewActivity shelf) {
		List<String> names = new ArrayList<String>();
		for (BookItem item : shelf.items.values()) {
			names.add(item.viewName);
		}
		return names;
	}

	/** The cover the shelf view shows for its item under this name. */
	public static jp.TorviVex.SideBooks.bookshelf.BookIconView shelfIcon(BookShelfViewActivity shelf, String name) {
		return findView(shelf.shelfView, jp.TorviVex.SideBooks.bookshelf.BookIconView.class, v -> v.item.viewName.equals(name));
	}

	/** Taps the shelf's item as the shelf view does and lets the app work. */
	public Activity tapItem(BookShelfViewActivity shelf, String name) throws InterruptedException {
		shelf.onItemTapped(shelfItem(shelf, name));
		settle(500, 20000);
		return top();
	}

	/** Long-presses the shelf's item as the shelf view does, then picks the item menu's entry (its id). */
	public Activity itemMenu(BookShelfViewActivity shelf, String name, int choice) throws InterruptedException {
		shelf.onItemLongPressed(shelfItem(shelf, name));
		RoboMenuItem entry = new RoboMenuItem(choice);
		entry.setGroupId(1);
		shelf.onContextItemSelected(entry);
		settle(500, 20000);
		return top();
	}

	/** Clicks the view of the top activity and lets the app work. */
	public Activity click(int viewId) throws InterruptedException {
		top().findViewById(viewId).performClick();
		settle(500, 20000);
		return top();
	}

	/** Settles in short steps until done holds; false if timeoutMillis passed first. */
	public boolean settleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(100, 500);
		}
		return true;
	}

	/** Taps the row of the top activity's list (a ListActivity's or PreferenceActivity's). */
	public Activity tapRow(int position) throws InterruptedException {
		ListView list = (ListView)top().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle(500, 20000);
		return top();
	}

	/** The position of the row of the top activity's list whose preference or text has this title. */
	public int row(String title) {
		ListView list = (ListView)top().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			CharSequence text = item instanceof Preference ? ((Preference)item).getTitle() : String.valueOf(item);
			if (title.equals(String.valueOf(text))) {
				return i;
			}
		}
		throw new AssertionError("no row " + title + " in " + texts());
	}

	/** Long-presses the row of the top activity's list and lets the app work. */
	public Activity longPressRow(int position) throws InterruptedException {
		ListView list = (ListView)top().findViewById(android.R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle(500, 20000);
		return top();
	}

	/** Picks the entry of the showing alert dialog's list and lets the app work. */
	public Activity dialogItem(int position) throws InterruptedException {
		ListView list = ((AlertDialog)shownDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle(500, 20000);
		return top();
	}

	/** The newest dialog that shows (an activity below the top one may have made a later one). */
	public static Dialog shownDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the showing alert dialog (DialogInterface.BUTTON_*) and lets the app work. */
	public void dialogButton(int which) throws InterruptedException {
		((AlertDialog)shownDialog()).getButton(which).performClick();
		settle(500, 20000);
	}

	/** Types into the showing dialog's text fields, in their order. */
	public void typeInDialog(String... values) {
		List<EditText> fields = new ArrayList<EditText>();
		collectEditTexts(shownDialog().getWindow().getDecorView(), fields);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/** The cold start up to the shelf, once it has loaded its folder. */
	public BookShelfViewActivity startShelf() throws IOException, InterruptedException {
		startApp();
		return shelfLoaded();
	}

	/** Lets the app work until the top screen is a shelf that has loaded its folder; returns it. */
	public BookShelfViewActivity shelfLoaded() throws InterruptedException {
		settleUntil(() -> top() instanceof BookShelfViewActivity && ((BookShelfViewActivity)top()).fetchTask == null
				&& ((BookShelfViewActivity)top()).loadTask == null, 120000);
		// a task clears its field after it posts its result: let the shelf take that in
		settle(100, 2000);
		return (BookShelfViewActivity)top();
	}

	/**
	 * Serves a library made for a test (see serveLibrary): the sample's accounts and library info
	 * and a rack of these paths (see putBooks). Returns the library folder.
	 */
	public static File serveLibraryOf(String... paths) throws IOException {
		File library = java.nio.file.Files.createTempDirectory("library").toFile();
		for (String name : new String[] { "accounts.txt", "library.txt", "rack" }) {
			java.nio.file.Files.copy(new File("stubs/library", name).toPath(), new File(library, name).toPath());
		}
		putBooks(new File(library, "rack"), paths);
		serveLibrary(library);
		return library;
	}

	/** The cold start, then the local shelf holding these paths (see putBooks), loaded. */
	public BookShelfViewActivity startLocalShelf(String... paths) throws IOException, InterruptedException {
		startShelf();
		putBooks(new File(((AppGlobal)RuntimeEnvironment.getApplication()).localHomePath), paths);
		openLocalShelf();
		return shelfLoaded();
	}

	/** Puts into the folder each path: a copy of the sample book of its kind (.pdf, .zip), else a folder. */
	public static void putBooks(File folder, String... paths) throws IOException {
		for (String path : paths) {
			File file = new File(folder, path);
			file.getParentFile().mkdirs();
			if (path.endsWith(".pdf") || path.endsWith(".zip")) {
				java.nio.file.Files.copy(new File(path.endsWith(".pdf") ? "stubs/library/rack/welcome.pdf" : "stubs/library/rack/Pictures/picture-cards.zip").toPath(), file.toPath());
			} else {
				file.mkdirs();
			}
		}
	}

	/**
	 * Lets the app work as settle does until it asks for an activity of this class; takes that
	 * request (intent and request code) without starting the activity, or null after timeoutMillis.
	 */
	public IntentForResult settleUntilRequested(Class<? extends Activity> activityClass, long timeoutMillis) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < timeoutMillis) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			IntentForResult next = shadowOf(top()).peekNextStartedActivityForResult();
			if (next != null && next.intent.getComponent().getClassName().equals(activityClass.getName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
			}
			follow();
			Thread.sleep(50);
		}
		return null;
	}

	/** Touches the view as a finger does: down at its middle, held for holdMillis, up (then settle or settleUntilRequested). */
	public static void touch(View view, long holdMillis) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(holdMillis, TimeUnit.MILLISECONDS);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + holdMillis, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The first view under root (itself included) of this class that matches. */
	public static <T extends View> T findView(View root, Class<T> viewClass, java.util.function.Predicate<T> matches) {
		if (viewClass.isInstance(root) && matches.test(viewClass.cast(root))) {
			return viewClass.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				T found = findView(((ViewGroup)root).getChildAt(i), viewClass, matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks what shows this text in the app's windows, the newest first (a button, a menu's or a
	 * list's entry), and lets the app work.
	 */
	public void clickText(String text) throws InterruptedException {
		String[] windows = android.view.WindowManagerGlobal.getInstance().getViewRootNames();
		for (int w = windows.length - 1; w >= 0; w--) {
			List<View> shown = new ArrayList<View>();
			findView(android.view.WindowManagerGlobal.getInstance().getRootView(windows[w]), TextView.class, v -> {
				if (v.isShown() && text.equals(v.getText().toString())) {
					shown.add(v);
				}
				return false;
			});
			for (View view : shown) {
				for (; view != null; view = view.getParent() instanceof View ? (View)view.getParent() : null) {
					if (view.getParent() instanceof android.widget.AdapterView) {
						android.widget.AdapterView<?> list = (android.widget.AdapterView<?>)view.getParent();
						int position = list.getPositionForView(view);
						list.performItemClick(view, position, list.getItemIdAtPosition(position));
						settle(500, 20000);
						return;
					} else if (view.isClickable()) {
						view.performClick();
						settle(500, 20000);
						return;
					}
				}
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	private static void collectEditTexts(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText)view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				collectEditTexts(((ViewGroup)view).getChildAt(i), fields);
			}
		}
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

	/**
	 * Writes a PDF of one page a text (its lines one under another) with an outline of entries
	 * "title@page", each leading space one level deeper.
	 */
	public static void writePdf(File file, String[] pages, String... outline) throws IOException {
		file.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			for (String text : pages) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					cs.setLeading(30);
					cs.newLineAtOffset(50, 700);
					for (String line : text.split("\n")) {
						cs.showText(line);
						cs.newLine();
					}
					cs.endText();
				}
			}
			List<PDOutlineNode> levels = new ArrayList<>();
			levels.add(new PDDocumentOutline());
			doc.getDocumentCatalog().setDocumentOutline((PDDocumentOutline)levels.get(0));
			for (String entry : outline) {
				int depth = entry.length() - entry.trim().length();
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(entry.trim().substring(0, entry.trim().lastIndexOf('@')));
				item.setDestination(doc.getPage(Integer.parseInt(entry.substring(entry.lastIndexOf('@') + 1)) - 1));
				levels.get(depth).addLast(item);
				levels.subList(depth + 1, levels.size()).clear();
				levels.add(item);
			}
			doc.save(file);
		}
	}

	/**
	 * Taps the shelf's book and lets the reader load it and its parts (download or cache), then
	 * gives the reader the window focus.
	 */
	public DocumentViewActivity openBook(BookShelfViewActivity shelf, String name) throws InterruptedException {
		DocumentViewActivity reader = (DocumentViewActivity)tapItem(shelf, name);
		settleUntil(() -> reader.progressDialog == null && reader.bookLoader.status != 1 && reader.pageLoader.status != 1
				&& reader.documentView.headerBarView.getVisibility() != View.VISIBLE, 30000);
		focus();
		return reader;
	}

	/** The local shelf's folder on the device (the app's local home). */
	public static File localHome() {
		return new File(((AppGlobal)RuntimeEnvironment.getApplication()).localHomePath);
	}

	/** How many files the process holds open now (Linux's /proc). */
	public static int openFiles() {
		return new File("/proc/self/fd").list().length;
	}

	/** Drags the seek bar's thumb to the progress and lets go, as a finger does; lets the app work. */
	public void drag(android.widget.SeekBar bar, int progress) throws InterruptedException {
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float)bar.getMax();
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		settle(300, 20000);
	}

	/** Gives the top activity the window focus, as the window manager does when it comes to the front. */
	public Activity focus() throws InterruptedException {
		top().getWindow().getDecorView().dispatchWindowFocusChanged(true);
		settle(300, 20000);
		return top();
	}

	/** Protects the PDF with this password, as a book its reader must unlock. */
	public static void lockPdf(File file, String password) throws IOException {
		try (PDDocument doc = org.apache.pdfbox.Loader.loadPDF(java.nio.file.Files.readAllBytes(file.toPath()))) {
			doc.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy(password + "!", password,
					new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
			doc.save(file);
		}
	}

	/**
	 * Adds to the PDF's page (1-based) a link box (points from the page's top-left corner) that
	 * goes to a page ("3") or opens a URI.
	 */
	public static void linkPdf(File file, int page, float left, float top, float right, float bottom, String target) throws IOException {
		try (PDDocument doc = org.apache.pdfbox.Loader.loadPDF(java.nio.file.Files.readAllBytes(file.toPath()))) {
			PDPage from = doc.getPage(page - 1);
			float height = from.getMediaBox().getHeight();
			org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink link = new org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink();
			link.setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(left, height - bottom, right - left, bottom - top));
			if (target.matches("\\d+")) {
				org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination to = new org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination();
				to.setPage(doc.getPage(Integer.parseInt(target) - 1));
				link.setDestination(to);
			} else {
				org.apache.pdfbox.pdmodel.interactive.action.PDActionURI uri = new org.apache.pdfbox.pdmodel.interactive.action.PDActionURI();
				uri.setURI(target);
				link.setAction(uri);
			}
			from.getAnnotations().add(link);
			doc.save(file);
		}
	}

	/**
	 * Writes a comic of PNG pages (60x80) in these colours, named 1.png, 2.png ...: a ZIP for
	 * .zip/.cbz, else a RAR 4 archive of stored entries.
	 */
	public static void writeImages(File file, int... colors) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
		boolean isZip = file.getName().matches(".*\\.(zip|cbz)");
		if (!isZip) {
			out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 });
			rarBlock(out, 0x73, 0, new byte[6], new byte[0]);
		}
		for (int i = 0; i < colors.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			byte[] data = png.toByteArray();
			byte[] name = ((i + 1) + ".png").getBytes();
			if (isZip) {
				zip.putNextEntry(new java.util.zip.ZipEntry(new String(name)));
				zip.write(data);
				zip.closeEntry();
				continue;
			}
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(data);
			java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(25 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			header.putInt(data.length).putInt(data.length).put((byte)0).putInt((int)crc.getValue()).putInt(0x21 << 16)
					.put((byte)20).put((byte)0x30).putShort((short)name.length).putInt(0x20).put(name);
			rarBlock(out, 0x74, 0x8000, header.array(), data);
		}
		if (isZip) {
			zip.close();
		} else {
			rarBlock(out, 0x7B, 0x4000, new byte[0], new byte[0]);
		}
		java.nio.file.Files.write(file.toPath(), out.toByteArray());
	}

	/** One RAR 4 block: the low 16 bits of the header's CRC-32, the header, then its data. */
	private static void rarBlock(java.io.ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data) {
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(7 + rest.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		header.putShort((short)0).put((byte)type).putShort((short)flags).putShort((short)(7 + rest.length)).put(rest);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(header.array(), 2, rest.length + 5);
		header.putShort(0, (short)crc.getValue());
		out.write(header.array(), 0, header.capacity());
		out.write(data, 0, data.length);
	}

	/** A finger's stroke over the view from (x0, y0) to (x1, y1) in moves 20 ms apart; steps 0 is a tap. */
	public static void stroke(View view, float x0, float y0, float x1, float y1, int steps) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * steps, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers around the view's middle, spread apart from distance d0 to d1 (pixels) in 5 moves. */
	public static void pinch(View view, float d0, float d1) {
		long t = android.os.SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, cx - d0 / 2, cy, 0));
		for (int i = 0; i <= 6; i++) {
			float d = i == 0 ? d0 : d0 + (d1 - d0) * Math.min(i, 5) / 5;
			int action = i == 0 ? android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: i == 6 ? android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: android.view.MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(twoFingers(t, action, cx - d / 2, cx + d / 2, cy));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, cx - d1 / 2, cy, 0));
	}

	private static android.view.MotionEvent twoFingers(long t, int action, float x0, float x1, float y) {
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		return android.view.MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Draws the top activity's window at the screen's size into a PNG file. */
	public void saveScreen(File file) throws IOException {
		Bitmap bitmap = screen();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The top activity's window drawn at the screen's size. */
	public Bitmap screen() {
		View decor = top().getWindow().getDecorView();
		int width = top().getResources().getDisplayMetrics().widthPixels;
		int height = top().getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The compositor's part for a SurfaceView (with GLSurface: @Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })):
	 * its holder gives a canvas over a bitmap of the view's size, and the last posted frame is
	 * what the view shows, as its background. It implements no SurfaceView method itself, so a
	 * VideoView keeps Robolectric's own shadow.
	 */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		@RealObject SurfaceView view;
		private Bitmap drawing;

		{
			ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", new FakeSurfaceHolder() {
				@Override
				public Canvas lockCanvas() {
					if (view.getWidth() <= 0 || view.getHeight() <= 0) {
						return null;
					}
					drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					return new Canvas(drawing);
				}

				@Override
				public void unlockCanvasAndPost(Canvas canvas) {
					Bitmap frame = drawing;
					view.post(() -> view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), frame)));
				}
			});
		}
	}

	/** A GLSurfaceView under Surface: no GL here, so it shows nothing; its GL thread ends with the test. */
	@Implements(GLSurfaceView.class)
	public static class GLSurface extends Surface {
		private static final List<GLSurfaceView> views = new ArrayList<GLSurfaceView>();

		@Implementation
		protected void __constructor__(Context context) {
			views.add((GLSurfaceView)view);
		}

		@Implementation
		protected void onPause() {
		}

		@Implementation
		protected void onResume() {
		}

		@Resetter
		public static void reset() {
			for (GLSurfaceView view : views) {
				Object thread = ReflectionHelpers.getField(view, "mGLThread");
				if (thread != null) {
					ReflectionHelpers.callInstanceMethod(thread, "requestExitAndWait");
				}
			}
			views.clear();
		}
	}
}
