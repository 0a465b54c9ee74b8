/*
 * Keeps a document reader's local data in SQLite: one Account row per server and user name, and,
 * per section, FileInfo rows for books and folders, Scenario lists, BookMark rows tied to a
 * scenario and a book page, and Figure drawings per book page. The sectionID stored in the other
 * tables equals an Account _id, as deleteAccount shows by deleting every section row with the
 * account's id. A FileInfo row's folderID names its parent's bookID, under a "root" row made by
 * the three-argument constructor; deleteFileInfoTree walks that link depth-first, and deleteBook
 * also removes the book's bookmarks and figures. Writing methods are synchronized on the helper
 * instance, while query methods return open Cursors the caller must close. onCreate builds the
 * version 13 schema directly, and onUpgrade brings older files up to it step by step.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;
import jp.TorviVex.SideBooks.DocumentView.Figure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the platform call onUpgrade with
	 * the old value, so each change needs a matching block there and the same column in onCreate.
	 */
	private static final int 	DATABASE_VERSION = 13;

	/**
	 * Base text for generated scenario names, read from the "name_newScenario" string resource
	 * looked up by name at run time.
	 */
	private String	defaultViewName;
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		int id = context.getResources().getIdentifier("name_newScenario", "string", context.getPackageName());
		String s = context.getString(id);
		defaultViewName = s;
	}
	public DatabaseHelper(Context context, String name, int sectionID) {
		super(context, name, null, DATABASE_VERSION);
		int id = context.getResources().getIdentifier("name_newScenario", "string", context.getPackageName());
		String s = context.getString(id);
		defaultViewName = s;

		// This is the first database access, so it opens the file and runs onCreate or onUpgrade
		// before the root row is checked.
		ensureRootFolder(sectionID);
	}
	
	// Escapes the GLOB wildcard characters so the value matches literally
	private String escapeGlob(String value) {
		// Brackets are first marked with "#" so the later bracket escapes do not rewrite each
		// other's output; e.g. "a[b]*" becomes "a#[b#]*", then "a[[]b[]][*]".
		return value.replace("[", "#[").replace("]", "#]").replace("#[", "[[]").replace("#]", "[]]").replace("?", "[?]").replace("*", "[*]");
	}

	/**
	 * Used only by onUpgrade: each statement is logged under the "DBUpdate" tag and any error is
	 * logged and swallowed, so one failed ALTER or UPDATE does not stop the remaining steps.
	 */
	private void execSql(SQLiteDatabase db, String sql) {
		DebugLog.debug("DBUpdate", sql);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
	}
	

	/**
	 * Inserts the section's folder row with bookId "root" only when findFileInfoByBook finds none;
	 * rowId -1 marks it as not yet stored, and itemCount -1 is stored as given.
	 */
	private void ensureRootFolder(int sectionID) {
		BookItem bi = findFileInfoByBook(sectionID, "root");
		if (bi == null) {
			bi = new BookItem();
			bi.rowId = -1;
			bi.sectionId = sectionID;
			bi.bookId = "root";
			bi.folderId = "";
			bi.fileName = "";
			bi.isFolder = 1;
			bi.itemCount = -1;
			bi.folderPath = "";
			bi.viewName = "/";
			insertFileInfo(bi);
		}
	}
	/**
	 * Removes every bookmark of one scenario within the section; returns false only when the
	 * delete throws.
	 */
	synchronized private boolean deleteScenarioBookMarks(int sectionID, int rowID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "sectionID = " + sectionID + " AND scenarioID = ?";
		String[] whereArgs = {"" + rowID};
		try {
			db.delete("BookMark", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Removes every bookmark of one book within the section, across all scenarios; returns false
	 * only when the delete throws.
	 */
	synchronized private boolean deleteBookMarks(int sectionID, String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "sectionID = " + sectionID + " AND bookID = ?";
		String[] whereArgs = {bookID};
		try {
			db.delete("BookMark", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Returns recID when that scenario exists in the section; otherwise the section's scenario
	 * with the lowest _id, and if the section has none, a newly inserted one named by
	 * generateViewName.
	 */
	public int findScenarioId(int sectionID, int recID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM Scenario WHERE sectionID = " + sectionID + " AND _id = " + recID;
		Cursor cur = db.rawQuery(sql, null);
		long retRow = recID;

		if (cur.getCount() == 0) {
			cur.close();
			sql = "SELECT * "
					+ " FROM Scenario"
					+ " WHERE sectionID = " + sectionID
					+ " ORDER BY _id";
			cur = db.rawQuery(sql, null);
			boolean bResult = cur.moveToFirst();
			if (bResult) {
				retRow = cur.getLong(cur.getColumnIndex("_id"));
			} else {
				String viewName = this.generateViewName(sectionID);
				// With scenarioID -1, saveScenario inserts, so the returned value is the new row's
				// _id, or -1 if the insert failed.
				retRow = saveScenario(sectionID, -1, viewName, "");
			}
		}
		
		cur.close();
		return (int)retRow;
	}
	/**
	 * A negative scenarioID inserts and returns the new _id; any other value updates that row and
	 * returns db.update's count of changed rows, so 1 for a hit and 0 for no match. Errors are
	 * logged, and the value stays -1.
	 */
	synchronized public int saveScenario(int sectionID, int scenarioID, String viewName, String subject) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;

		Calendar calendar = Calendar.getInstance();
		// Timestamps are written as "yyyy-MM-dd HH:mm:ss" in GMT, so the text sorts in time order.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dt = simpleDateFormat.format(calendar.getTime());

		ContentValues cv = new ContentValues();
		cv.put("sectionID", sectionID);
		cv.put("viewName", viewName);
		cv.put("subject", subject);
		cv.put("addDate", dt);
		// Both dates are set on every call, including updates.
		cv.put("editDate", dt);
		try {
			if (scenarioID < 0) {
				rowId = db.insert("Scenario", "", cv);
			}
			else {
				rowId = db.update("Scenario", cv, "_id=" + scenarioID, null);
			}
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
		return (int)rowId;
	}
	/**
	 * Returns the _id of the first Account row with exactly this server URL and user name, or -1
	 * when none exists; both values are quoted with sqlEscapeString.
	 */
	public int findAccountId(String serverURL, String userName) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT _id"
				+ " FROM Account"
				+ " WHERE "
				+ "serverURL=" + DatabaseUtils.sqlEscapeString(serverURL)
				+ " AND "
				+ "userName=" + DatabaseUtils.sqlEscapeString(userName);	
		Cursor cur = db.rawQuery(sql, null);
		if (cur.getCount() < 1) {	//No exisitng data
			cur.close(); cur = null;
			return -1;
		}
		cur.moveToFirst();
		int rowID  = cur.getInt(cur.getColumnIndex("_id"));
		cur.close();
		return rowID;
	}
	/**
	 * Inserts the account when findAccountId gives -1, otherwise updates the row it found; returns
	 * the account _id, or -1 on failure.
	 */
	synchronized public int saveAccount(BookRecord bookRec) {
		int bookRowID = findAccountId(bookRec.serverUrl, bookRec.userName);
		// An incoming temporary flag is replaced by the stored one, so an account already saved
		// with isTemp 0 stays permanent when it is saved again as temporary.
		if ((bookRowID > 0) && (bookRec.isTemp != 0)) {
			Cursor cur = queryAccounts(bookRowID);
			cur.moveToFirst();
			bookRec.isTemp = cur.getInt(cur.getColumnIndex("isTemp"));
			cur.close(); cur = null;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dt = simpleDateFormat.format(calendar.getTime());

		ContentValues cv = bookRec.toContentValues();
		cv.put("editDate", dt);
		try {
			// addDate is set only on insert, so updates keep the original creation time.
			if (bookRowID < 0) {
				cv.put("addDate", dt);
				rowId = db.insert("Account", "", cv);
			}
			else {
				rowId = db.update("Account", cv, "_id=" + bookRowID, null);
				// db.update returns the number of rows changed, so a single hit is turned back
				// into the row id; a result of 0 is returned as it stands.
				if (rowId ==1) rowId = bookRowID;
			}
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
		return (int)rowId;
	}	
	/**
	 * Always inserts a new Figure row, so several figures can share one page; returns the new _id
	 * or -1. The figure's points are stored as the text from fig.serialize().
	 */
	synchronized public long saveFigure(int sectionID, String bookID, Figure fig) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;
		
		ContentValues cv = new ContentValues();
		cv.put("sectionID", sectionID);
		cv.put("bookID", bookID);
		cv.put("page", fig.page);
		cv.put("figType", fig.style);
		cv.put("figColor", fig.color);
		cv.put("figWidth", (int)fig.width);
		String jsPoint = fig.serialize();
		cv.put("aryPoint", jsPoint);
		try {
			rowId = db.insert("Figure", "", cv);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}

		return rowId;
	}
	/**
	 * Plain insert; the unique index on (sectionID, bookID) makes a second row for the same book
	 * fail, and the -1 result or logged error is what the caller sees.
	 */
	synchronized public long insertFileInfo(BookItem bookInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;

		ContentValues cv = bookInfo.toContentValues();
		try {
			rowId = db.insert("FileInfo", "", cv);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}

		return rowId;
	}
	/**
	 * All scenarios of one section in _id order, so the oldest comes first.
	 */
	public Cursor queryScenarios(int sectionID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM Scenario WHERE sectionID = " + sectionID + " ORDER BY _id";
		return db.rawQuery(sql, null);
	}
	/**
	 * Direct children of one folder, whose folderID equals the parent's bookID, sorted by
	 * sortIndex and then by viewName ignoring case.
	 */
	public Cursor queryFileInfosByFolder(int sectionID, String folderID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT *"
				+ " FROM FileInfo"
				+ " WHERE sectionID = " + sectionID
				+ " AND folderID = " + DatabaseUtils.sqlEscapeString(folderID)
				+ " ORDER BY sortIndex, lower(viewName)";
		return db.rawQuery(sql, null);
	}
	/**
	 * Looks up an item by its full location and name; returns the first match, or null when
	 * nothing matches.
	 */
	public BookItem findFileInfo(int sectionID, String folderID, String folderPath, String fileName, String extension) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT *"
				+ " FROM FileInfo"
				+ " WHERE sectionID = " + sectionID
				+ " AND folderID = " + DatabaseUtils.sqlEscapeString(folderID)
				+ " AND folderPath = " + DatabaseUtils.sqlEscapeString(folderPath)
				+ " AND fileName = " + DatabaseUtils.sqlEscapeString(fileName)
				+ " AND extension = " + DatabaseUtils.sqlEscapeString(extension)
				;

		BookItem bi = null;
		Cursor cur = db.rawQuery(sql, null);
		if (cur.getCount() >= 1) {
			cur.moveToFirst();
			bi = new BookItem(cur);
		}
		cur.close();
		
		return bi;
	}
	synchronized public void renameFolderPaths(int sectionID, String oldPath, String newPath) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT *"
				+ " FROM FileInfo"
				+ " WHERE sectionID = '" + sectionID + "'"
				+ " AND folderPath Glob " + DatabaseUtils.sqlEscapeString(escapeGlob(oldPath) + "*");
		DebugLog.debug(sql);
		Cursor cur = db.rawQuery(sql, null);
		boolean bResult = cur.moveToFirst();
		
		// Rows are collected first and written only after the cursor is closed, so no row is
		// updated while the query is still being read.
		ArrayList<BookItem> recs = new ArrayList<BookItem>();
		while (bResult) {
				BookItem bi = new BookItem(cur);
				String path = bi.folderPath;
				// The old prefix is swapped for the new one; e.g. oldPath "/a/", newPath "/x/" and
				// folderPath "/a/b/" give "/x/b/".
				path = newPath + path.substring(oldPath.length());
				bi.folderPath = path;
				recs.add(bi);
			bResult = cur.moveToNext();
		}
		cur.close(); cur = null;

		for (BookItem bItem : recs) {
			// upsertFileInfo updates in place when the item's rowId is zero or more, and inserts
			// it otherwise.
			upsertFileInfo(bItem);
		}
	}
	/**
	 * Depth-first delete: for a folder, each child found through queryFileInfosByFolder is
	 * deleted, along with its own subtree, before the folder itself goes through deleteBook.
	 */
	public void deleteFileInfoTree(int sectionID, BookItem bookItem) {
		if (bookItem.isFolder != 0) {
			Cursor cur = queryFileInfosByFolder(sectionID, bookItem.bookId);
			boolean bResult = cur.moveToFirst();
			while (bResult) {
				deleteFileInfoTree(sectionID, new BookItem(cur));
				bResult = cur.moveToNext();
			}
			cur.close();
		}
		deleteBook(sectionID, bookItem.bookId);
	}
	/**
	 * Keeps one bookmark per section, scenario, book and page: a matching row is deleted first,
	 * then a new one is inserted with fresh add and edit dates. Returns false only when the insert
	 * throws.
	 */
	synchronized public boolean saveBookMark(int sectionID, int scenarioID, String bookID, int page, String pageLabel, String subject) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String sql = "SELECT * FROM BookMark WHERE sectionID = " + sectionID + " AND scenarioID = " + scenarioID + " AND bookID=" + DatabaseUtils.sqlEscapeString(bookID)
				+ " AND page=" + page;
		Cursor cur = db.rawQuery(sql, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			// Only the first matching row is removed before the insert.
			long RowID = cur.getLong(cur.getColumnIndex("_id"));
			cur.close();
			deleteBookMark(RowID);
		} else {
			cur.close();
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dt = simpleDateFormat.format(calendar.getTime());

		ContentValues cv = new ContentValues();
		cv.put("sectionID", sectionID);
		cv.put("scenarioID", scenarioID);
		cv.put("bookID", bookID);
		cv.put("page", page);
		cv.put("pageLabel", pageLabel);
		cv.put("subject", subject);
		cv.put("addDate", dt);
		cv.put("editDate", dt);
		try {
			db.insert("BookMark", "", cv);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Deletes every figure on that page of the book, the set that idx_FigureID indexes.
	 */
	synchronized public boolean deleteFigure(int sectionID, String bookID, int page) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "sectionID = " + sectionID + " AND bookID = ?" + " AND page = " + page;
		String[] whereArgs = {bookID};
		try {
			db.delete("Figure", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	synchronized public boolean deleteBookMark(long RowID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "_id = ?";
		String[] whereArgs = {"" + RowID};
		try {
			db.delete("BookMark", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * A negative rowId inserts and returns the new _id; otherwise the row with that _id is updated
	 * and the item's own rowId is returned, whether or not a row changed.
	 */
	synchronized public long upsertFileInfo(BookItem bookInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowId = -1;
		
		ContentValues cv = bookInfo.toContentValues();
		try {
			if (bookInfo.rowId < 0) {
				rowId = db.insert("FileInfo", "", cv);
			}
			else {
				rowId = db.update("FileInfo", cv, "_id=" + bookInfo.rowId, null);
				rowId = bookInfo.rowId;
			}
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
		return rowId;
	}

	/**
	 * Picks the first free name of the form base plus a space and a three-digit number; e.g. with
	 * "X 001" and "X 002" already used in the section, "X 003" is returned.
	 */
	public String generateViewName(int sectionID) {
		String name = defaultViewName;
		SQLiteDatabase db = this.getReadableDatabase();
		// Only names starting with the escaped base text are fetched, and the map keeps just their
		// keys as a set of taken names.
		String sql = "SELECT DISTINCT viewName"
				+ " FROM Scenario"
				+ " WHERE sectionID = " + sectionID + " AND viewName Glob " + DatabaseUtils.sqlEscapeString(escapeGlob(defaultViewName) + "*");
		Cursor cur = db.rawQuery(sql, null);
		
		boolean bResult = cur.moveToFirst();
		HashMap<String, String>	dic = new HashMap<String, String>();
		while (bResult) {
			String vName = cur.getString(cur.getColumnIndex("viewName"));
			dic.put(vName, "dmy");
			bResult = cur.moveToNext();
		}
		cur.close();
		
		String vName = "";
		int i = 1;
		do {
			String sno = String.format("%1$03d", i);
			vName = name + " " + sno;
			if (!dic.containsKey(vName)) break;
		} while (++i < 999);
		
		return name + " " + String.format("%1$03d", i);
	}
	/**
	 * Returns the scenario's viewName, or null when no row in that section has this _id.
	 */
	public String getScenarioName(int sectionID, int scenarioID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM Scenario WHERE sectionID = " + sectionID + " AND _ID = " + scenarioID;
		Cursor cur = db.rawQuery(sql, null);
		
		String viewName = null;
		if (cur.getCount() >= 1) {
			cur.moveToFirst();
			viewName  = cur.getString(cur.getColumnIndex("viewName"));
		}
		cur.close();
		return viewName;
	}

	public BookItem findFileInfoByBook(int sectionID, String bookID) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sql = "SELECT * FROM FileInfo"
				+ " WHERE sectionID = " + sectionID
				+ " AND bookID = " + DatabaseUtils.sqlEscapeString(bookID == null ? "" : bookID);	
		BookItem bi = null;
		Cursor cur = db.rawQuery(sql, null);
		if (cur.getCount() >= 1) {
			cur.moveToFirst();
			bi = new BookItem(cur);
		}
		cur.close();
		return bi;
	}
	synchronized public boolean deleteFigureById(long _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "_id = ?";
		String[] whereArgs = {"" + _id};
		try {
			db.delete("Figure", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * A positive rowID selects that single account; zero or less lists every non-temporary
	 * account, newest addDate first.
	 */
	public Cursor queryAccounts(int rowID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql;
		if (rowID > 0) {
			sql = "SELECT * FROM Account WHERE _id =" + rowID;
		} else {
			sql = "SELECT * FROM Account WHERE isTemp = 0 ORDER BY addDate DESC";
		}
		return db.rawQuery(sql, null);
	}
	synchronized public boolean deleteScenario(int sectionID, int rowID) {
		// The scenario's bookmarks go first, and their result does not stop the scenario row from
		// being deleted.
		deleteScenarioBookMarks(sectionID, rowID);
		
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "_id = ?";
		String[] whereArgs = {"" + rowID};
		try {
			// The scenario row is deleted by _id alone, without the sectionID check used for its
			// bookmarks.
			db.delete("Scenario", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Deletes the FileInfo row, then the book's bookmarks, then its figures, and returns false as
	 * soon as a step fails; the folder's children are not touched here.
	 */
	synchronized public boolean deleteBook(int sectionID, String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "sectionID = " + sectionID + " AND bookID = ?";
		String[] whereArgs = {bookID};
		try {
			db.delete("FileInfo", whereClause, whereArgs);
			if (!deleteBookMarks(sectionID, bookID)) return false;
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		try {
			if (!deleteFiguresByBook(sectionID, bookID))	return false;
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
		}
		return true;
	}
	/**
	 * Besides the Account row, the same id is used as the sectionID to clear FileInfo, BookMark,
	 * Scenario and Figure, so all of that account's section data goes with it.
	 */
	synchronized public boolean deleteAccount(long rowID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "_id = ?";
		String[] whereArgs = {"" + rowID};
		try {
			db.delete("Account", whereClause, whereArgs);
			whereClause = "sectionID = ?";
			db.delete("FileInfo", whereClause, whereArgs);
			whereClause = "sectionID = ?";
			db.delete("BookMark", whereClause, whereArgs);
			whereClause = "sectionID = ?";
			db.delete("Scenario", whereClause, whereArgs);
			whereClause = "sectionID = ?";
			db.delete("Figure", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Bookmarks of one scenario in the section, in _id order; the caller must close the cursor.
	 */
	public Cursor queryBookMarks(int sectionID, int scenarioID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM BookMark WHERE sectionID = " + sectionID + " AND scenarioID = " + scenarioID + "  ORDER BY _id";
		return db.rawQuery(sql, null);
	}
	/**
	 * Figures of one book in _id order, the order in which they were saved; the caller must close
	 * the cursor.
	 */
	public Cursor queryFigures(int sectionID, String bookID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM Figure WHERE sectionID = " + sectionID + " AND bookID = " + DatabaseUtils.sqlEscapeString(bookID) + "  ORDER BY _id";
		return db.rawQuery(sql, null);
	}
	synchronized public boolean deleteFiguresByBook(int sectionID, String bookID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "sectionID = " + sectionID + " AND bookID = ?";
		String[] whereArgs = {bookID};
		try {
			db.delete("Figure", whereClause, whereArgs);
		} catch (Exception e) {
			DebugLog.error(e.getLocalizedMessage());
			return false;
		}
		return true;
	}
	/**
	 * Builds a JSON array text with one object per figure of the book, holding page, figType,
	 * figColor, figWidth and aryPoint, with aryPoint kept as the stored string; a book with no
	 * figures gives "[]".
	 */
	public String figuresToJson(int sectionID, String bookID) {
		JSONArray 		jsArray = new JSONArray();
		Cursor 			cur;
		cur = queryFigures(sectionID, bookID);
		boolean bResult = cur.moveToFirst();
		
		while (bResult) {
			JSONObject jsFig = new JSONObject();
			try {
				jsFig.put("page", cur.getInt(cur.getColumnIndex("page")));
				jsFig.put("figType", cur.getInt(cur.getColumnIndex("figType")));
				jsFig.put("figColor", cur.getInt(cur.getColumnIndex("figColor")));
				jsFig.put("figWidth", cur.getInt(cur.getColumnIndex("figWidth")));
				jsFig.put("aryPoint", cur.getString(cur.getColumnIndex("aryPoint")));
			} catch (JSONException e) {}

			jsArray.put(jsFig);
			bResult = cur.moveToNext();
		}
		cur.close();
		return jsArray.toString();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS FileInfo("
				+ "_id integer primary key autoincrement"
				+ ", sectionID INTEGER"
				+ ", bookID TEXT not null"
				+ ", seqID TEXT"
				+ ", isLocal INTEGER"
				+ ", folderID TEXT"
				+ ", folderPath TEXT"
				+ ", fileName TEXT"
				+ ", extension TEXT"
				+ ", isFolder INTEGER"
				+ ", isSeparator INTEGER"
				+ ", itemCount INTEGER"
				+ ", linkType INTEGER"
				+ ", linkURL TEXT"
				+ ", linkPkgName TEXT"
				+ ", linkClsName TEXT"
				+ ", viewName TEXT"
				+ ", detail TEXT"
				+ ", sortIndex INTEGER"
				+ ", imageIcon TEXT"
				+ ", organization TEXT"
				+ ", version INTEGER"
				+ ", isNewItem INTEGER"
				+ ", isNewLimit TEXT"
				+ ", coverVersion INTEGER"
				+ ", isNewCover INTEGER"
				+ ", authority INTEGER"
				+ ", fileSize INTEGER"
				+ ", enablePW INTEGER"
				+ ", password TEXT"
				+ ", totalPage INTEGER"
				+ ", lastReadPage INTEGER"
				+ ", lastReadDate TEXT"
				+ ", doublePage INTEGER"
				+ ", firstIsCover INTEGER"
				+ ", direction INTEGER"
				+ ", docMargin REAL"
				+ ", freeScroll INTEGER"
				+ ", curlMode INTEGER"
				+ ", figureEdited INTEGER"
				+ ", coverPage INTEGER"
				+ ", cMarginX REAL"
				+ ", cMarginY REAL"
				+ ", cMarginW REAL"
				+ ", cMarginH REAL"
				+ ", marginX REAL"
				+ ", marginY REAL"
				+ ", marginW REAL"
				+ ", marginH REAL"
				+ ", imageExtension TEXT"
				+ ", thumbExtension TEXT"
				+ ", cacheUpdate TEXT"
				+ ", updateTimeStamp INTEGER"
				+ ")");
		// One FileInfo row per book within a section; insertFileInfo depends on this to refuse
		// duplicates.
		db.execSQL("create unique index idx_bookID on FileInfo(sectionID, bookID)");
		db.execSQL("CREATE TABLE IF NOT EXISTS BookMark("
				+ "_id integer primary key autoincrement"
				+ ", sectionID INTEGER"
				+ ", scenarioID INTEGER"
				+ ", bookID TEXT not null"
				+ ", page INTEGER not null"
				+ ", pageLabel TEXT"
				+ ", subject TEXT"
				+ ", addDate TEXT"
				+ ", editDate TEXT"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS Scenario("
				+ "_id integer primary key autoincrement"
				+ ", sectionID INTEGER"
				+ ", serverSID INTEGER"
				+ ", viewName TEXT"
				+ ", subject TEXT"
				+ ", addDate TEXT"
				+ ", editDate TEXT"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS Account("
				+ "_id integer primary key autoincrement"
				+ ", serverURL TEXT"
				+ ", isGuest INTEGER"
				+ ", userName TEXT"
				+ ", userPass TEXT"
				+ ", viewName TEXT"
				+ ", subject TEXT"
				+ ", summaryURL TEXT"
				+ ", agreementURL TEXT"
				+ ", agreementVersion INTEGER"
				+ ", homeSeqID TEXT"
				+ ", homeFolderName TEXT"
				+ ", googleAnalyticsID TEXT"
				+ ", globalSearchEnabled INTEGER"
				+ ", tapItemActionDefault INTEGER"
				+ ", tapItemActionSelectable INTEGER"
				+ ", isTemp INTEGER"
				+ ", addDate TEXT"
				+ ", editDate TEXT"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS Figure("
				+ "_id integer primary key autoincrement"
				+ ", sectionID INTEGER"
				+ ", bookID TEXT not null"
				+ ", page INTEGER not null"
				+ ", figType INTEGER"
				+ ", figColor INTEGER"
				+ ", figWidth INTEGER"
				+ ", aryPoint TEXT "
				+ ")");
		db.execSQL("create index idx_FigureID on Figure(sectionID, bookID, page)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1) {
			execSql(db, "DROP TABLE IF EXISTS FileInfo");
			execSql(db, "DROP TABLE IF EXISTS BookMark");
			execSql(db, "DROP TABLE IF EXISTS Scenario");
			execSql(db, "DROP TABLE IF EXISTS Account");
			onCreate(db);
		} else {
			if (oldVersion <= 2) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN isNewLimit TEXT");
				// Rows that existed before the column was added get an empty string instead of
				// NULL.
				execSql(db, "UPDATE FileInfo SET isNewLimit = ''");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN enablePW INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN password TEXT");
				execSql(db, "UPDATE FileInfo SET password = ''");
			}
			if (oldVersion <= 3) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN detail TEXT");
				execSql(db, "UPDATE FileInfo SET detail = ''");
			}
			if (oldVersion <= 4) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN figureEdited INTEGER");
				execSql(db, "CREATE TABLE IF NOT EXISTS Figure("
						+ "_id integer primary key autoincrement"
						+ ", sectionID INTEGER"
						+ ", bookID TEXT not null"
						+ ", page INTEGER not null"
						+ ", figType INTEGER"
						+ ", figColor INTEGER"
						+ ", figWidth INTEGER"
						+ ", aryPoint TEXT"
						+ ")");
				execSql(db, "create index idx_FigureID on Figure(sectionID, bookID, page)");
			}
			if (oldVersion <= 5) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN imageExtension TEXT");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN thumbExtension TEXT");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN cacheUpdate TEXT");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN isSeparator INTEGER");
				// Existing files default to png images and thumbnails; folder rows are left NULL.
				execSql(db, "UPDATE FileInfo SET imageExtension = 'png', thumbExtension = 'png' WHERE isFolder = 0");
			}
			if (oldVersion <= 6) {
				execSql(db, "ALTER TABLE Account ADD COLUMN googleAnalyticsID TEXT");
				execSql(db, "UPDATE Account SET googleAnalyticsID = ''");
			}
			if (oldVersion <= 7) {
				execSql(db, "ALTER TABLE Account ADD COLUMN globalSearchEnabled INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN updateTimeStamp INTEGER");
			}
			if (oldVersion <= 8) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN seqID TEXT");
				execSql(db, "ALTER TABLE Account ADD COLUMN homeSeqID TEXT");
				execSql(db, "ALTER TABLE Account ADD COLUMN homeFolderName TEXT");
				execSql(db, "UPDATE FileInfo SET seqID = ''");
				execSql(db, "UPDATE Account SET homeSeqID = '',  homeFolderName = ''");
			}
			if (oldVersion <= 9) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN lastReadDate TEXT");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN doublePage INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN curlMode INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN freeScroll INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN docMargin REAL");
				// Every existing row of a section above zero gets "/" as its folderPath.
				execSql(db, "UPDATE FileInfo SET folderPath = '/' WHERE sectionID > 0");
			}
			if (oldVersion <= 10) {
				execSql(db, "ALTER TABLE Account ADD COLUMN isTemp INTEGER");
				// Accounts saved before the flag existed count as permanent, so queryAccounts
				// still lists them.
				execSql(db, "UPDATE Account SET isTemp = 0");
			}
			if (oldVersion <= 11) {
				execSql(db, "ALTER TABLE Account ADD COLUMN summaryURL TEXT");
				execSql(db, "ALTER TABLE Account ADD COLUMN agreementURL TEXT");
				execSql(db, "ALTER TABLE Account ADD COLUMN agreementVersion INTEGER");
				execSql(db, "UPDATE Account SET summaryURL='', agreementURL='', agreementVersion=0");
			}
			if (oldVersion <= 12) {
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN coverPage INTEGER");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN cMarginX REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN cMarginY REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN cMarginW REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN cMarginH REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN marginX REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN marginY REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN marginW REAL");
				execSql(db, "ALTER TABLE FileInfo ADD COLUMN marginH REAL");
				// Existing rows get cover page 1 and, for both margin sets, an origin of 0 with a
				// width and height of 1.
				execSql(db, "UPDATE FileInfo SET coverPage=1, cMarginX=0, cMarginY=0, cMarginW=1, cMarginH=1, marginX=0, marginY=0, marginW = 1, marginH = 1");
			}
		}
	}
}
