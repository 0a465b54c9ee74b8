/*
 * A serializable record of one entry mapped to a database row. Fields default to empty strings or
 * 0, and recordId is -1 until the record is read from a Cursor. Java field names differ from the
 * column names, for example serverUrl maps to serverURL and userPassword to userPass. The Cursor
 * constructor reads every column by name, and toContentValues writes them back.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class BookRecord implements Serializable {
	public int recordId = -1;
	public String serverUrl = "";
	public int guestFlag = 0;
	public String userName = "";
	public String userPassword = "";
	public String viewName = "";
	public String subject = "";
	public String summaryUrl = "";
	public String agreementUrl = "";
	public int agreementVersion = 0;
	public String homeSeqId = "";
	public String homeFolderName = "";
	public String googleAnalyticsId = "";
	public int globalSearchEnabled = 0;
	public int tapActionDefault = 0;
	public int tapActionSelectable = 0;
	public int isTemp = 0;
	public String addDate = "";
	public String editDate = "";
	public String paddedId = "";
	
	public BookRecord() {
		super();
	}

	/**
	 * The cursor must be positioned on a row that has every column named below.
	 */
	public BookRecord(Cursor c) {
		this();
		
		this.recordId = c.getInt(c.getColumnIndex("_id"));
		this.serverUrl = c.getString(c.getColumnIndex("serverURL"));
		this.guestFlag = c.getInt(c.getColumnIndex("isGuest"));
		this.userName = c.getString(c.getColumnIndex("userName"));
		this.userPassword = c.getString(c.getColumnIndex("userPass"));
		this.viewName = c.getString(c.getColumnIndex("viewName"));
		this.subject = c.getString(c.getColumnIndex("subject"));
		this.summaryUrl = c.getString(c.getColumnIndex("summaryURL"));
		this.agreementUrl = c.getString(c.getColumnIndex("agreementURL"));
		this.agreementVersion = c.getInt(c.getColumnIndex("agreementVersion"));
		this.homeSeqId = c.getString(c.getColumnIndex("homeSeqID"));
		this.homeFolderName = c.getString(c.getColumnIndex("homeFolderName"));
		this.googleAnalyticsId = c.getString(c.getColumnIndex("googleAnalyticsID"));
		this.globalSearchEnabled = c.getInt(c.getColumnIndex("globalSearchEnabled"));
		this.tapActionDefault = c.getInt(c.getColumnIndex("tapItemActionDefault"));
		this.tapActionSelectable = c.getInt(c.getColumnIndex("tapItemActionSelectable"));
		this.isTemp = c.getInt(c.getColumnIndex("isTemp"));
		this.addDate = c.getString(c.getColumnIndex("addDate"));
		this.editDate = c.getString(c.getColumnIndex("editDate"));
		
		// Derived only here, so a record from the no-argument constructor keeps "". For example, a
		// recordId of 42 gives "000042".
		this.paddedId = String.format("%1$06d", this.recordId);
	}
	
	/**
	 * Neither _id nor paddedId is written. The values can be used for an insert or an update
	 * without touching the row id.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put("serverURL", this.serverUrl);
		cv.put("isGuest", this.guestFlag);
		cv.put("userName", this.userName);
		cv.put("userPass", this.userPassword);
		cv.put("viewName", this.viewName);
		cv.put("subject", this.subject);
		cv.put("summaryURL", this.summaryUrl);
		cv.put("agreementURL", this.agreementUrl);
		cv.put("agreementVersion", this.agreementVersion);
		cv.put("homeSeqID", this.homeSeqId);
		cv.put("homeFolderName", this.homeFolderName);
		cv.put("googleAnalyticsID", this.googleAnalyticsId);
		cv.put("globalSearchEnabled", this.globalSearchEnabled);
		cv.put("tapItemActionDefault", this.tapActionDefault);
		cv.put("tapItemActionSelectable", this.tapActionSelectable);
		cv.put("isTemp", this.isTemp);
		cv.put("editDate", this.editDate);
		cv.put("addDate", this.addDate);
		
		return cv;
	}

}
