package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.Figure;
import jp.TorviVex.SideBooks.DocumentView.PageRenderer;
import jp.TorviVex.SideBooks.bookshelf.BookRecord;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application object: start-up state, the current library account, and the helpers the
 * screens share (library requests, downloads, the local shelf, toasts, screen policy).
 * Passwords are passed around in their stored form (encryptString) and sent as plain text.
 */
public class AppGlobal extends Application {
	/** Login and library info; answers status 1, -2 (bad user or password) or another failure. */
	static final String LOGIN_API = "json/login.php";
	/** Upload of a book's figures (DatabaseHelper.figuresToJson) as the parameter fig. */
	static final String FIGURE_API = "json/setFigure.php";

	static final int API_VERSION = 1;
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 30000;
	static final long MIN_FREE_SPACE = 10 * 1024 * 1024;
	static final long CACHE_LIMIT = 200 * 1024 * 1024;
	static final long LOCK_DELAY = 1000;
	private static final byte[] PASSWORD_KEY = "IRLibrary.account".getBytes();

	public static class LaunchInfo {
		public String summaryId = "";
	}

	public ReaderSettings preferences;
	public AnalyticsTracker analytics;
	public Locale locale;
	public Toast toast;

	public String databaseName;
	public String cmapsPath;
	public String cacheRootPath;
	public String filesRootPath;
	public String localHomePath;
	public boolean sdcardMounted;
	public boolean sdcardWritable;
	public int screenDensityClass;
	public int apiVersion;

	public String serverURL = "";
	public String userName = "";
	public String userPass = "";
	public int isGuest = 0;
	public int serverSection = -1;
	public int scenarioId = -1;
	public String rootFolderId = "";
	public LaunchInfo launchInfo = new LaunchInfo();

	public boolean shelfOpenedFromStart = false;
	public boolean startLockPending = false;
	public PageRenderer documentPager;
	public ArrayList<BookItem> selectedItems = new ArrayList<BookItem>();

	private DatabaseHelper database;
	private Handler handler;
	private long pausedAt = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		locale = Locale.getDefault();
		apiVersion = API_VERSION;

		databaseName = "IRLibrary.db";
		filesRootPath = getFilesDir().getPath();
		cmapsPath = filesRootPath + "/cmaps";
		cacheRootPath = getCacheDir().getPath() + "/pages";
		new File(cacheRootPath).mkdirs();

		String state = Environment.getExternalStorageState();
		sdcardMounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		sdcardWritable = Environment.MEDIA_MOUNTED.equals(state);
		screenDensityClass = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// ReaderSettings reads databaseName and screenDensityClass
		preferences = new ReaderSettings(this);
		localHomePath = preferences.loadString("localHomePath", filesRootPath + "/localBookShelf");
		new File(localHomePath).mkdirs();

		database = new DatabaseHelper(this, databaseName, 0);
		analytics = new AnalyticsTracker(this);
	}

	//////////////////////////////////////////////////
	// accounts

	/**
	 * Logs in to the library at url and saves the account (temporary: kept out of the account
	 * list). Returns the account id, -1 on a network failure, -2 on a bad user or password.
	 */
	public int connectLibrary(String url, String user, String password, int guest, boolean temporary) {
		String response = null;
		try {
			response = fetchStringWithRetry(url + LOGIN_API
					+ "?usr=" + URLEncoder.encode(user, "utf-8")
					+ "&psw=" + URLEncoder.encode(decryptString(password), "utf-8")
					+ "&gst=" + guest
					+ "&api=" + apiVersion
					+ "&did=" + getDeviceId(url), 2);
		} catch (UnsupportedEncodingException e) {
		}
		if (response == null) {
			return -1;
		}
		try {
			JSONObject json = new JSONObject(response);
			int status = json.getInt("status");
			if (status == -2) {
				return -2;
			} else if (status != 1) {
				return -1;
			}
			BookRecord record = new BookRecord();
			record.serverUrl = url;
			record.userName = user;
			record.userPassword = password;
			record.guestFlag = guest;
			record.viewName = json.optString("viewName");
			record.subject = json.optString("subject");
			record.summaryUrl = json.optString("summaryURL");
			record.agreementUrl = json.optString("agreementURL");
			record.agreementVersion = json.optInt("agreementVersion");
			record.homeSeqId = json.optString("homeSeqID");
			record.homeFolderName = json.optString("homeFolderName");
			record.googleAnalyticsId = json.optString("googleAnalyticsID");
			record.globalSearchEnabled = json.optInt("globalSearchEnabled");
			record.tapActionDefault = json.optInt("tapItemActionDefault");
			record.tapActionSelectable = json.optInt("tapItemActionSelectable");
			record.isTemp = temporary ? 1 : 0;
			int id = database.saveAccount(record);
			if (id <= 0) {
				return -1;
			}
			preferences.saveInt("serverAPIVersion", json.optInt("apiVersion"));
			rootFolderId = json.optString("rootFolderID");
			launchInfo.summaryId = json.optString("summaryID");
			return id;
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * Makes the given user the one the requests are sent as, without logging in.
	 */
	public int setAccount(String url, String user, String password, int guest, boolean temporary) {
		serverURL = url;
		userName = user;
		userPass = decryptString(password);
		isGuest = guest;
		return serverSection;
	}

	/**
	 * Logs in again with the stored account of this section; 0 is the local shelf.
	 */
	public int connectServer(int section) {
		if (section == 0) {
			return 0;
		}
		int rc = -1;
		if (section > 0) {
			Cursor cursor = database.queryAccounts(section);
			if (cursor.moveToFirst()) {
				BookRecord record = new BookRecord(cursor);
				cursor.close();
				rc = connectLibrary(record.serverUrl, record.userName, record.userPassword, record.guestFlag, record.isTemp != 0);
			} else {
				cursor.close();
			}
		}
		return rc;
	}

	/**
	 * Makes the section (an account id, 0 = local shelf) the current one.
	 */
	public void selectServerSection(int section) {
		serverSection = section;
		preferences.saveInt("bookShelfServerSection", section);
		serverURL = "";
		userName = "";
		userPass = "";
		isGuest = 0;
		String trackingId = "";
		if (section > 0) {
			Cursor cursor = database.queryAccounts(section);
			if (cursor.moveToFirst()) {
				BookRecord record = new BookRecord(cursor);
				serverURL = record.serverUrl;
				userName = record.userName;
				userPass = decryptString(record.userPassword);
				isGuest = record.guestFlag;
				trackingId = record.googleAnalyticsId;
			}
			cursor.close();
		}
		if (section >= 0) {
			// creates the section's root folder row
			new DatabaseHelper(this, databaseName, section).close();
		}
		analytics.startTracking(trackingId);
	}

	/**
	 * Deletes the cached files of the account's books; the rows are deleted by the caller.
	 */
	public void removeAccount(int accountId) {
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT bookID FROM FileInfo WHERE sectionID = ?", new String[] { String.valueOf(accountId) });
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			BookItem item = new BookItem();
			item.bookId = cursor.getString(0);
			item.sourcePath = filesRootPath + "/.data/" + item.bookId;
			clearDocumentCache(item);
		}
		cursor.close();
		if (accountId == serverSection) {
			serverSection = -1;
			preferences.saveInt("bookShelfServerSection", -1);
		}
	}

	public String getDeviceId(String url) {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Stored form of an account or lock password.
	 */
	public String encryptString(String text) {
		byte[] data = text.getBytes();
		for (int i = 0; i < data.length; i++) {
			data[i] ^= PASSWORD_KEY[i % PASSWORD_KEY.length];
		}
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Reverses encryptString; "" when the text is not in the stored form.
	 */
	public String decryptString(String text) {
		byte[] data;
		try {
			data = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (IllegalArgumentException e) {
			return "";
		}
		for (int i = 0; i < data.length; i++) {
			data[i] ^= PASSWORD_KEY[i % PASSWORD_KEY.length];
		}
		return new String(data);
	}

	/**
	 * The edition's configured library password (plain text) in the stored form connectLibrary takes.
	 */
	public String decodePassword(String text) {
		return encryptString(text);
	}

	//////////////////////////////////////////////////
	// network and files

	/**
	 * GET; the body on HTTP 200, null when every try failed.
	 */
	public String fetchStringWithRetry(String url, int retry) {
		for (int i = 0; i <= retry; i++) {
			HttpURLConnection con = null;
			try {
				con = openConnection(url);
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = con.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, null);
					in.close();
					return out.toString("UTF-8");
				}
			} catch (IOException e) {
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * Returns 1 when the file is stored, -2 when the storage is full, -3 when the progress dialog
	 * was closed, 0 on other failures.
	 */
	public int downloadToFile(String url, String path, ProgressDialog progressDialog) {
		File file = new File(path);
		File dir = file.getParentFile();
		dir.mkdirs();
		File temp = new File(path + ".tmp");
		HttpURLConnection con = null;
		try {
			con = openConnection(url);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			long length = con.getContentLengthLong();
			if (length > 0 && dir.getUsableSpace() < length + MIN_FREE_SPACE) {
				return -2;
			}
			if (progressDialog != null && length > 0) {
				progressDialog.setMax((int)(length / 1024));
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			boolean done = copy(in, out, progressDialog);
			out.close();
			in.close();
			if (!done) {
				temp.delete();
				return -3;
			}
			file.delete();
			return temp.renameTo(file) ? 1 : 0;
		} catch (IOException e) {
			temp.delete();
			return dir.getUsableSpace() < MIN_FREE_SPACE ? -2 : 0;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Downloads the file at url into the local home and registers it. Returns its bookId, "" when
	 * it is no kind the viewer opens, null on failure.
	 */
	public String downloadFromUrl(String url, ProgressDialog progressDialog) {
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.equals("")) {
			name = "download";
		}
		File file = new File(localHomePath, name);
		if (downloadToFile(url, file.getPath(), progressDialog) != 1) {
			return null;
		}
		String bookId = registerLocalFile(file);
		return bookId == null ? "" : bookId;
	}

	/**
	 * Copies a file or content URI into the local home and registers it; returns its bookId.
	 */
	public String importFile(Uri uri, String mimeType) {
		String name = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
		} else {
			name = uri.getLastPathSegment();
		}
		if (name == null || name.equals("")) {
			name = "import." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		}
		File file = new File(localHomePath, name);
		if (!("file".equals(uri.getScheme()) && file.getPath().equals(uri.getPath()))) {
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				copy(in, out, null);
				out.close();
				in.close();
			} catch (IOException e) {
				file.delete();
				return null;
			}
		}
		return registerLocalFile(file);
	}

	/**
	 * Returns 0 when the asset ZIP is unpacked into destDir, -2 when the storage is full, -1 on
	 * other failures.
	 */
	public int extractZipFromAssets(String assetName, String destDir) {
		try {
			ZipInputStream zip = new ZipInputStream(getAssets().open(assetName));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					copy(zip, out, null);
					out.close();
				}
			}
			zip.close();
			return 0;
		} catch (IOException e) {
			new File(destDir).mkdirs();
			return new File(destDir).getUsableSpace() < MIN_FREE_SPACE ? -2 : -1;
		}
	}

	/**
	 * Applies the server's answer of json/getPdfInfo.php to the item and stores it. Returns 1 when
	 * applied, -1 without an answer, -9 for an unknown book, -3 when the progress dialog was
	 * closed, 0 on other failures.
	 */
	public int applyPdfInfo(String json, BookItem item, ProgressDialog progressDialog) {
		if (json == null) {
			return -1;
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			return -3;
		}
		try {
			JSONObject info = new JSONObject(json);
			int status = info.getInt("status");
			if (status != 1) {
				return status == -9 ? -9 : 0;
			}
			String folderId = item.folderId;
			long timeStamp = item.updateTimeStamp;
			readItem(info, item);
			item.folderId = folderId;
			item.updateTimeStamp = timeStamp;
			item.sectionId = serverSection;
			setItemPaths(item);
			BookItem stored = database.findFileInfoByBook(serverSection, item.bookId);
			item.rowId = stored == null ? -1 : stored.rowId;
			database.upsertFileInfo(item);
			return 1;
		} catch (JSONException e) {
			return 0;
		}
	}

	/**
	 * Stores the server's rack list (json/getRackList.php) of the folder path ("root" = top) in
	 * the FileInfo table: new and changed items are written, items no longer listed are deleted.
	 */
	public void saveRackList(String json, String path) {
		try {
			JSONObject rack = new JSONObject(json);
			if (rack.getInt("status") != 1) {
				return;
			}
			JSONArray items = rack.getJSONArray("items");
			HashMap<String, BookItem> stored = new HashMap<String, BookItem>();
			Cursor cursor = database.queryFileInfosByFolder(serverSection, path);
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				BookItem item = new BookItem(cursor);
				stored.put(item.bookId, item);
			}
			cursor.close();
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				BookItem item = stored.remove(o.getString("bookID"));
				long timeStamp = 0;
				if (item == null) {
					item = new BookItem();
					item.rowId = -1;
				} else {
					timeStamp = item.updateTimeStamp;
				}
				readItem(o, item);
				// a book's time stamp is the one its parts were downloaded for (ContentDownloader)
				if (item.isFolder == 0) {
					item.updateTimeStamp = timeStamp;
				}
				item.sectionId = serverSection;
				item.isLocal = 0;
				item.folderId = path;
				database.upsertFileInfo(item);
			}
			for (BookItem gone : stored.values()) {
				database.deleteFileInfoTree(serverSection, gone);
			}
			BookItem folder = database.findFileInfoByBook(serverSection, path);
			if (folder != null) {
				folder.itemCount = items.length();
				folder.updateTimeStamp = rack.optLong("updateTimeStamp");
				database.upsertFileInfo(folder);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * True when the server's rack list of the folder path differs from the stored one.
	 */
	public boolean checkRackListUpdated(String json, String path) {
		try {
			JSONObject rack = new JSONObject(json);
			if (rack.getInt("status") != 1) {
				return false;
			}
			BookItem folder = database.findFileInfoByBook(serverSection, path);
			return folder == null || folder.updateTimeStamp != rack.optLong("updateTimeStamp")
					|| folder.itemCount != rack.getJSONArray("items").length();
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Sends the book's stored figures to the server.
	 */
	public boolean uploadFigure(BookItem item, ArrayList strokes) {
		String response = null;
		try {
			response = fetchStringWithRetry(serverURL + FIGURE_API
					+ "?usr=" + URLEncoder.encode(userName, "utf-8")
					+ "&psw=" + URLEncoder.encode(userPass, "utf-8")
					+ "&gst=" + isGuest
					+ "&api=" + apiVersion
					+ "&id=" + item.bookId
					+ "&fig=" + URLEncoder.encode(database.figuresToJson(serverSection, item.bookId), "utf-8"), 2);
		} catch (UnsupportedEncodingException e) {
		}
		if (response == null) {
			return false;
		}
		try {
			return new JSONObject(response).getInt("status") == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * A link naming a book (query file, page, plainid as in the app's links) loads the book and
	 * sends the handler what=1 with the BookItem (null when unknown); other links send what=0.
	 */
	public boolean handleLinkUrl(Activity activity, String url, Handler handler) {
		Uri uri = Uri.parse(url);
		String file = uri.isHierarchical() ? uri.getQueryParameter("file") : null;
		if (file == null || file.equals("")) {
			handler.sendEmptyMessage(0);
			if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
				return false;
			}
			openUrlOrDialog(activity, url, 1, 1);
			return true;
		}
		String bookId = "true".equalsIgnoreCase(uri.getQueryParameter("plainid")) ? file : decryptString(file);
		int page = 0;
		try {
			page = Integer.parseInt(uri.getQueryParameter("page"));
		} catch (NumberFormatException e) {
		}
		new Thread(new LoadDocumentRunnable(this, bookId, page, new Message(), handler)).start();
		return true;
	}

	/**
	 * Width and height 1 (or a mail address) open the URL in the browser; otherwise it is shown in
	 * a dialog of that size (0 = full size).
	 */
	public void openUrlOrDialog(Activity activity, String url, int width, int height) {
		if (url.startsWith("mailto:") || (width == 1 && height == 1)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return;
		}
		FrameLayout frame = new FrameLayout(activity);
		WebView webView = new WebView(activity);
		ProgressBar loadingView = new ProgressBar(activity);
		frame.addView(webView, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
				height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		webView.setWebViewClient(new LoadingWebViewClient(this, loadingView, 0, activity));
		activity.registerForContextMenu(webView);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(frame);
		builder.setPositiveButton(getString(R.string.btn_ok), new OpenInBrowserClickListener(this, activity, webView));
		builder.setNegativeButton(getString(R.string.btn_close), new StopLoadingClickListener(this, webView, activity));
		builder.show();
		handler.post(new WebViewSetupRunnable(this, webView, url));
	}

	//////////////////////////////////////////////////
	// library data

	/**
	 * The item of the current section (else of the local shelf), with its paths set. On a worker
	 * thread an item of the library that the device has not listed is asked for and stored.
	 */
	public BookItem findBook(String bookId) {
		BookItem item = database.findFileInfoByBook(serverSection, bookId);
		if (item == null && serverSection != 0) {
			item = database.findFileInfoByBook(0, bookId);
		}
		if (item == null && serverSection != 0 && Looper.myLooper() != Looper.getMainLooper() && listFolderOf(bookId)) {
			item = database.findFileInfoByBook(serverSection, bookId);
		}
		if (item != null) {
			setItemPaths(item);
		}
		return item;
	}

	// stores the rack list of the folder holding the library's book or folder; false when the library has no such item
	private boolean listFolderOf(String bookId) {
		try {
			String query = "?usr=" + URLEncoder.encode(userName, "utf-8") + "&psw=" + URLEncoder.encode(userPass, "utf-8")
					+ "&gst=" + isGuest + "&api=" + apiVersion + "&did=" + getDeviceId(serverURL) + "&id=";
			// a book's info, else the rack list of a folder with that id: either names the folder holding it
			String json = fetchStringWithRetry(serverURL + "json/getPdfInfo.php" + query + bookId, 2);
			if (json == null) {
				return false;
			}
			JSONObject item = new JSONObject(json);
			if (item.getInt("status") != 1) {
				json = fetchStringWithRetry(serverURL + "json/getRackList.php" + query + bookId, 2);
				if (json == null) {
					return false;
				}
				item = new JSONObject(json);
			}
			if (item.getInt("status") != 1) {
				return false;
			}
			String folderId = item.getString("folderID");
			json = fetchStringWithRetry(serverURL + "json/getRackList.php" + query + folderId, 2);
			if (json == null) {
				return false;
			}
			saveRackList(json, folderId.equals("") ? "root" : folderId);
			return true;
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * 1: open the server's page images, 2: download the content file first, 3: open the file on
	 * the device, 0: nothing to open.
	 */
	public int getOpenMode(BookItem item) {
		if (item.isFolder != 0) {
			return 0;
		}
		if (item.isLocal != 0 || new File(item.directory + "/" + item.fileName + "." + item.extension).exists()) {
			return 3;
		}
		if (item.extension.equalsIgnoreCase("mp4") || (item.totalPage > 0 && !item.imageExtension.equals(""))) {
			return 1;
		}
		return 2;
	}

	/**
	 * The kind of document the viewer opens for this extension (see PageRenderer.create), or null.
	 */
	public String normalizeExtension(String extension) {
		String ext = extension.toLowerCase(Locale.US);
		if (ext.equals("pdf") || ext.equals("spdf")) {
			return "pdf";
		} else if (ext.equals("zip") || ext.equals("cbz")) {
			return "zip";
		} else if (ext.equals("rar") || ext.equals("cbr")) {
			return "rar";
		}
		return null;
	}

	/**
	 * True when the page image cache can take the book's pages.
	 */
	public boolean isCached(BookItem item) {
		File dir = new File(item.imageCachePath);
		return item.totalPage > 0 && dir.isDirectory() && dir.canWrite();
	}

	/**
	 * The book's stored figures, one list per page.
	 */
	public ArrayList loadFigures(BookItem item) {
		ArrayList pages = new ArrayList();
		for (int i = 0; i < item.totalPage; i++) {
			pages.add(new ArrayList());
		}
		Cursor cursor = database.queryFigures(serverSection, item.bookId);
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			Figure figure = new Figure();
			figure.id = cursor.getLong(cursor.getColumnIndex("_id"));
			figure.page = cursor.getInt(cursor.getColumnIndex("page"));
			figure.style = cursor.getInt(cursor.getColumnIndex("figType"));
			figure.color = cursor.getInt(cursor.getColumnIndex("figColor"));
			figure.width = cursor.getInt(cursor.getColumnIndex("figWidth"));
			figure.deserialize(cursor.getString(cursor.getColumnIndex("aryPoint")));
			if (figure.page >= 1 && figure.page <= pages.size() && figure.points != null) {
				((ArrayList)pages.get(figure.page - 1)).add(figure);
			}
		}
		cursor.close();
		return pages;
	}

	/**
	 * Keeps the page image cache under CACHE_LIMIT, deleting the oldest images first.
	 */
	public void cleanCacheFolder() {
		File dir = new File(cacheRootPath);
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		for (int i = 0; i < files.length && total > CACHE_LIMIT; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/**
	 * Deletes the page image cache and the downloaded data of every book.
	 */
	public void clearCache() {
		deleteTree(new File(cacheRootPath), false);
		deleteTree(new File(filesRootPath + "/.data"), false);
	}

	/**
	 * Deletes the book's cached page images and its data folder.
	 */
	public void clearDocumentCache(BookItem item) {
		File[] images = new File(cacheRootPath).listFiles();
		if (images != null) {
			for (File f : images) {
				if (f.getName().startsWith(item.bookId + "_")) {
					f.delete();
				}
			}
		}
		deleteTree(new File(filesRootPath + "/.data/" + item.bookId), true);
	}

	public void loadLocalShelf(String path) {
		syncLocalFolder(path);
	}

	/**
	 * Brings the local folder's items in line with its files; true when anything changed or the
	 * number of items is not count.
	 */
	public boolean updateItemListFromLocal(String path, int count) {
		boolean changed = syncLocalFolder(path);
		Cursor cursor = database.queryFileInfosByFolder(0, path);
		int items = cursor.getCount();
		cursor.close();
		return changed || items != count;
	}

	/**
	 * Moves the item into the folder with the given bookId (a local item's file too).
	 */
	public boolean moveItem(BookItem item, String folderId) {
		BookItem folder = database.findFileInfoByBook(item.sectionId, folderId);
		if (folder == null || folder.isFolder == 0) {
			return false;
		}
		String newPath = folder.folderPath + folder.fileName + "/";
		if (item.isLocal != 0) {
			String name = item.isFolder != 0 ? item.fileName : item.fileName + "." + item.extension;
			File source = new File(localHomePath + item.folderPath + name);
			File target = new File(localHomePath + newPath + name);
			if (target.exists() || !source.renameTo(target)) {
				return false;
			}
		}
		if (item.isFolder != 0) {
			database.renameFolderPaths(item.sectionId, item.folderPath + item.fileName + "/", newPath + item.fileName + "/");
		}
		item.folderId = folder.bookId;
		item.folderPath = newPath;
		database.upsertFileInfo(item);
		setItemPaths(item);
		return true;
	}

	/**
	 * Moves the items into the folder; returns the number that could not be moved.
	 */
	public int moveItems(ArrayList<BookItem> items, BookItem folder) {
		int errCount = 0;
		for (BookItem item : items) {
			if (!moveItem(item, folder.bookId)) {
				errCount++;
			}
		}
		refreshFolder(folder.bookId);
		return errCount;
	}

	/**
	 * Updates the folder's item count (and, on the local shelf, its items).
	 */
	public void refreshFolder(String folderId) {
		if (serverSection == 0) {
			syncLocalFolder(folderId);
			return;
		}
		BookItem folder = database.findFileInfoByBook(serverSection, folderId);
		if (folder != null) {
			Cursor cursor = database.queryFileInfosByFolder(serverSection, folderId);
			folder.itemCount = cursor.getCount();
			cursor.close();
			database.upsertFileInfo(folder);
		}
	}

	/**
	 * A name is valid when it is not empty, holds no "/" and, for a local item, names no other
	 * file of its folder.
	 */
	public boolean validateBookName(BookItem item, String name) {
		String newName = name == null ? "" : name.trim();
		if (newName.equals("") || newName.indexOf('/') >= 0) {
			return false;
		}
		if (item.isLocal != 0 && !newName.equals(item.fileName)) {
			String fileName = item.isFolder != 0 ? newName : newName + "." + item.extension;
			if (new File(localHomePath + item.folderPath + fileName).exists()) {
				return false;
			}
		}
		return true;
	}

	//////////////////////////////////////////////////
	// UI and platform

	/**
	 * Shows the message from any thread.
	 */
	public void showToast(String msg) {
		handler.post(new ToastRunnable(this, msg));
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		Locale.setDefault(locale);
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/**
	 * Called from onResume (resumed) and onPause of the screens: keeps the screen on while a
	 * screen is shown, and shows the app start lock when the app comes back to the foreground.
	 */
	public void applyScreenPolicy(Activity activity, boolean resumed) {
		if (resumed) {
			// pausedAt: 0 before the first screen, -1 while a screen is shown
			boolean returned = pausedAt == 0 || (pausedAt > 0 && SystemClock.elapsedRealtime() - pausedAt > LOCK_DELAY);
			if (activity != null) {
				handler.post(new KeepScreenOnRunnable(this, activity));
				applyBrightness(activity);
				if (returned || startLockPending) {
					startLockPending = false;
					handler.post(new AppStartLockRunnable(this, activity));
				}
			}
			pausedAt = -1;
		} else {
			pausedAt = SystemClock.elapsedRealtime();
			if (activity != null) {
				handler.post(new ClearKeepScreenOnRunnable(this, activity));
			}
		}
	}

	/**
	 * Applies the kept brightness (SettingActivity) to the screen's window. Using the device
	 * brightness gives -1, which tells the window to follow the system setting. Otherwise the
	 * 0–100 slider maps to 0.0–1.0, so 50 gives 0.5; 0 % is raised to 0.01 so the window is not
	 * set to brightness 0.
	 */
	void applyBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = preferences.loadBoolean("brightnessUseDevice", true) ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(preferences.loadInt("brightness", 100), 1) / 100.0f;
		activity.getWindow().setAttributes(lp);
	}

	public void startUnlockScreen(Activity activity) {
		activity.startActivity(new Intent(activity, AppUnLockActivity.class));
	}

	/**
	 * The ActivityInfo.SCREEN_ORIENTATION_* the screen has now.
	 */
	public int getScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	}

	/**
	 * Folder picker dialog; the chosen path goes to the handler as the message obj.
	 */
	public void showSelectDialog(Activity activity, String title, String path, boolean canCancel, boolean required, Handler handler) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		FileSelectView view = new FileSelectView(activity, path, canCancel, required, dialog);
		dialog.setTitle(title);
		dialog.setView(view);
		dialog.setCancelable(canCancel);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok), new ConfirmClickListener(this, view, handler));
		if (canCancel) {
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new CancelClickListener(this));
		}
		dialog.show();
	}

	//////////////////////////////////////////////////

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setRequestMethod("GET");
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		return con;
	}

	// false when the progress dialog was closed before the end
	private boolean copy(InputStream in, OutputStream out, ProgressDialog progressDialog) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				return false;
			}
			out.write(buffer, 0, n);
			total += n;
			if (progressDialog != null) {
				progressDialog.setProgress((int)(total / 1024));
			}
		}
		return true;
	}

	private void deleteTree(File file, boolean self) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child, true);
			}
		}
		if (self) {
			file.delete();
		}
	}

	// sets the paths an item is read from (not stored in the FileInfo table)
	private void setItemPaths(BookItem item) {
		item.sourcePath = filesRootPath + "/.data/" + item.bookId;
		item.imageCachePath = cacheRootPath;
		if (item.isLocal != 0) {
			String path = localHomePath + item.folderPath;
			item.directory = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		} else {
			item.directory = item.sourcePath;
			item.downloadUrl = item.imageExtension.equals("") ? "" : serverURL + "files/" + item.bookId + "/images/";
			item.thumbUrl = item.thumbExtension.equals("") ? "" : serverURL + "files/" + item.bookId + "/thumbs/";
		}
	}

	// the server's item keys are the FileInfo column names
	private void readItem(JSONObject o, BookItem item) throws JSONException {
		item.bookId = o.getString("bookID");
		item.seqId = o.optString("seqID");
		item.folderId = o.optString("folderID");
		item.folderPath = o.optString("folderPath");
		item.fileName = o.optString("fileName");
		item.extension = o.optString("extension");
		item.isFolder = o.optInt("isFolder");
		item.isSeparator = o.optInt("isSeparator");
		item.itemCount = o.optInt("itemCount");
		item.linkType = o.optInt("linkType");
		item.linkUrl = o.optString("linkURL");
		item.linkPkgName = o.optString("linkPkgName");
		item.linkClsName = o.optString("linkClsName");
		item.viewName = o.optString("viewName");
		item.detail = o.optString("detail");
		item.sortIndex = o.optInt("sortIndex");
		item.imageIcon = o.optString("imageIcon");
		item.organization = o.optString("organization");
		item.version = o.optLong("version");
		item.isNewItem = o.optInt("isNewItem");
		item.isNewLimit = o.optString("isNewLimit");
		item.coverVersion = o.optLong("coverVersion");
		item.isNewCover = o.optInt("isNewCover");
		item.authority = o.optInt("authority");
		item.fileSize = o.optLong("fileSize");
		item.enablePW = o.optInt("enablePW");
		item.password = o.optString("password");
		item.totalPage = o.optInt("totalPage");
		item.imageExtension = o.optString("imageExtension");
		item.thumbExtension = o.optString("thumbExtension");
		item.cacheUpdate = o.optString("cacheUpdate");
		item.updateTimeStamp = o.optLong("updateTimeStamp");
	}

	// registers a file of the local home's top folder; null when the viewer opens no such file
	private String registerLocalFile(File file) {
		syncLocalFolder("root");
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String fileName = dot < 0 ? name : name.substring(0, dot);
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		BookItem item = database.findFileInfo(0, "root", "/", fileName, extension);
		return item == null ? null : item.bookId;
	}

	/**
	 * Local shelf (section 0): the files of the folder under the local home become its items;
	 * folders, documents the viewer opens and mp4 files are listed. Returns true when items were
	 * added or removed.
	 */
	private boolean syncLocalFolder(String folderId) {
		BookItem folder = database.findFileInfoByBook(0, folderId);
		if (folder == null) {
			return false;
		}
		String path = folder.folderPath + folder.fileName + "/";
		HashMap<String, BookItem> stored = new HashMap<String, BookItem>();
		Cursor cursor = database.queryFileInfosByFolder(0, folderId);
		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			BookItem item = new BookItem(cursor);
			stored.put(item.isFolder != 0 ? item.fileName + "/" : item.fileName + "." + item.extension, item);
		}
		cursor.close();

		boolean changed = false;
		int count = 0;
		File[] files = new File(localHomePath + path).listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(".")) {
				continue;
			}
			int dot = name.lastIndexOf('.');
			String fileName = file.isDirectory() || dot < 0 ? name : name.substring(0, dot);
			String extension = file.isDirectory() || dot < 0 ? "" : name.substring(dot + 1);
			if (!file.isDirectory() && normalizeExtension(extension) == null && !extension.equalsIgnoreCase("mp4")) {
				continue;
			}
			count++;
			if (stored.remove(file.isDirectory() ? name + "/" : name) != null) {
				continue;
			}
			BookItem item = new BookItem();
			item.rowId = -1;
			item.sectionId = 0;
			item.bookId = UUID.nameUUIDFromBytes((path + name).getBytes()).toString();
			item.isLocal = 1;
			item.folderId = folderId;
			item.folderPath = path;
			item.fileName = fileName;
			item.extension = extension;
			item.isFolder = file.isDirectory() ? 1 : 0;
			item.viewName = fileName;
			item.fileSize = file.isDirectory() ? 0 : file.length();
			item.updateTimeStamp = file.lastModified() / 1000;
			database.upsertFileInfo(item);
			changed = true;
		}
		for (BookItem gone : stored.values()) {
			database.deleteFileInfoTree(0, gone);
			changed = true;
		}
		if (folder.itemCount != count) {
			folder.itemCount = count;
			database.upsertFileInfo(folder);
		}
		return changed;
	}
}
