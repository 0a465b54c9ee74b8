package jp.TorviVex.SideBooks.DocumentView;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * One row of the book table. The column names used in the Cursor constructor and in
 * toContentValues must stay in step.
 */
public class BookItem implements Serializable {
	// UID
	public long		rowId					= 0;
	// SectionID
	public int		sectionId				= 0;
	// BookID
	public String	bookId					= "";
	// SeqID
	public String	seqId					= "";
	// whether local document
	public int		isLocal					= 0;
	// Folder id
	public String	folderId				= "";
	// Folder path
	public String	folderPath				= "";
	// File name
	public String	fileName				= "";
	// extension
	public String	extension				= "";
	// whether is folder
	public int		isFolder				= 0;
	// whether separator
	public int		isSeparator				= 0;
	// Count of item
	public int		itemCount				= 0;
	// Link type
	public int		linkType				= 0;
	// Linking URL
	public String	linkUrl					= "";
	// Linking Package Name(Intent type)
	public String	linkPkgName				= "";
	// Linking Class Name(Intent type)
	public String	linkClsName				= "";
	// Viewer name
	public String	viewName				= "";
	// detail
	public String	detail					= "";
	// display order
	public int		sortIndex				= 0;
	// Icon image
	public String	imageIcon				= "";
	public String	organization			= "";
	// ファイルバージョン
	public long		version					= 0;
	// //--attribute
	// whether is new item
	public int		isNewItem				= 0;
	// new item limit day
	public String	isNewLimit				= "";
	// cover version
	public long		coverVersion			= 0;
	// whether is new cover
	public int		isNewCover				= 0;
	// authority
	public int		authority				= 0;
	// //--downloaded property
	// file size(bytes)
	public long		fileSize				= 0;
	// with password
	public int		enablePW				= 0;
	// password
	public String	password				= "";
	// total page count
	public int		totalPage				= 0;
	// last page
	public int		lastReadPage			= 0;
	// last read date
	public String	lastReadDate			= "";
	// whether double page
	public int		doublePage				= 0;
	// //--view property
	// whether first page is cover
	public int		firstIsCover			= 0;
	// page direction
	public int		direction				= 0;
	// document margin
	public float	docMargin				= 0.0f;
	// whether using free scroll
	public int		freeScroll				= 0;
	// page turning setting
	public int		curlMode				= 0;
	// whether figures have been edited
	public int		figureEdited			= 0;
	// what page cover set to
	public int		coverPage				= 1;
	// an x-coordinate inside the page corresponding to the upper-left point to be cropped
	public float	cMarginX				= 0.0f;
	// an y-coordinate inside the page corresponding to the upper-left point to be cropped
	public float	cMarginY				= 0.0f;
	// cropped width rate to page width
	public float	cMarginW				= 1.0f;
	// cropped height rate to page height
	public float	cMarginH				= 1.0f;
	// //--view option
	// an x-coordinate inside the page corresponding to the upper-left point to be cropped
	public float	marginX					= 0.0f;
	// an y-coordinate inside the page corresponding to the upper-left point to be cropped
	public float	marginY					= 0.0f;
	// cropped width rate to page width
	public float	marginW					= 1.0f;
	// cropped height rate to page height
	public float	marginH					= 1.0f;
	// //--thumbnail property
	// extension of image file
	public String	imageExtension			= "";
	// extension of thumbnail file
	public String	thumbExtension			= "";
	// cache update
	public String	cacheUpdate				= "";
	public long		updateTimeStamp			= 0;
	
	// directory holding the document file
	public String	directory				= "";
	// read source path
	public String	sourcePath				= "";
	// folder of the page image cache
	public String	imageCachePath				= "";
	// synchronization marker
	public int		syncState				= 0;
	// whether is downloaded?
	public Boolean	isDownloaded			= false;
	// file download url
	public String	downloadUrl				= "";
	// thumbnail download url
	public String	thumbUrl				= "";

	// sheet width in pixels (the center page)
	public int		sheetWidth			= 0;
	// sheet height in pixels (the center page)
	public int		sheetHeight			= 0;
	public String	tag						= "";
	// checked?
	public boolean	isSelected				= false;
	
	public float	zoomLevel				= 1.0f;
	/**
	 * Unlike the other strings, this one defaults to null.
	 */
	public String	sortKey					= null;
	
	public BookItem() {
	}
	
	/**
	 * The cursor must be positioned on a row, and every column named here must be in its
	 * projection. String fields take SQL NULL as null; only lastReadDate is replaced with "".
	 */
	public BookItem(Cursor cursor) {
		this();
		rowId				= cursor.getLong(cursor
			.getColumnIndex("_id"));
		sectionId			= cursor.getInt(cursor
			.getColumnIndex("sectionID"));
		bookId				= cursor.getString(cursor
			.getColumnIndex("bookID"));
		seqId				= cursor.getString(cursor
			.getColumnIndex("seqID"));
		isLocal				= cursor.getInt(cursor
			.getColumnIndex("isLocal"));
		folderId			= cursor.getString(cursor
			.getColumnIndex("folderID"));
		folderPath			= cursor.getString(cursor
			.getColumnIndex("folderPath"));
		fileName			= cursor.getString(cursor
			.getColumnIndex("fileName"));
		extension			= cursor.getString(cursor
			.getColumnIndex("extension"));
		isFolder			= cursor.getInt(cursor
			.getColumnIndex("isFolder"));
		isSeparator			= cursor.getInt(cursor
			.getColumnIndex("isSeparator"));
		itemCount			= cursor.getInt(cursor
			.getColumnIndex("itemCount"));
		linkType			= cursor.getInt(cursor
			.getColumnIndex("linkType"));
		linkUrl				= cursor.getString(cursor
			.getColumnIndex("linkURL"));
		linkPkgName			= cursor.getString(cursor
			.getColumnIndex("linkPkgName"));
		linkClsName			= cursor.getString(cursor
			.getColumnIndex("linkClsName"));
		viewName			= cursor.getString(cursor
			.getColumnIndex("viewName"));
		detail				= cursor.getString(cursor
			.getColumnIndex("detail"));
		sortIndex			= cursor.getInt(cursor
			.getColumnIndex("sortIndex"));
		imageIcon			= cursor.getString(cursor
			.getColumnIndex("imageIcon"));
		organization		= cursor.getString(cursor
			.getColumnIndex("organization"));
		version				= cursor.getLong(cursor
			.getColumnIndex("version"));
		isNewItem			= cursor.getInt(cursor
			.getColumnIndex("isNewItem"));
		isNewLimit			= cursor.getString(cursor
			.getColumnIndex("isNewLimit"));
		coverVersion		= cursor.getLong(cursor
			.getColumnIndex("coverVersion"));
		isNewCover			= cursor.getInt(cursor
			.getColumnIndex("isNewCover"));
		authority			= cursor.getInt(cursor
			.getColumnIndex("authority"));
		fileSize			= cursor.getLong(cursor
			.getColumnIndex("fileSize"));
		enablePW			= cursor.getInt(cursor
			.getColumnIndex("enablePW"));
		password			= cursor.getString(cursor
			.getColumnIndex("password"));
		totalPage			= cursor.getInt(cursor
			.getColumnIndex("totalPage"));
		lastReadPage		= cursor.getInt(cursor
			.getColumnIndex("lastReadPage"));
		lastReadDate		= cursor.getString(cursor
			.getColumnIndex("lastReadDate"));
		doublePage			= cursor.getInt(cursor
			.getColumnIndex("doublePage"));
		firstIsCover		= cursor.getInt(cursor
			.getColumnIndex("firstIsCover"));
		direction			= cursor.getInt(cursor
			.getColumnIndex("direction"));
		docMargin			= cursor.getFloat(cursor
			.getColumnIndex("docMargin"));
		freeScroll			= cursor.getInt(cursor
			.getColumnIndex("freeScroll"));
		curlMode			= cursor.getInt(cursor
			.getColumnIndex("curlMode"));
		figureEdited		= cursor.getInt(cursor
			.getColumnIndex("figureEdited"));
		coverPage			= cursor.getInt(cursor
			.getColumnIndex("coverPage"));
		cMarginX			= cursor.getFloat(cursor
			.getColumnIndex("cMarginX"));
		cMarginY			= cursor.getFloat(cursor
			.getColumnIndex("cMarginY"));
		cMarginW			= cursor.getFloat(cursor
			.getColumnIndex("cMarginW"));
		cMarginH			= cursor.getFloat(cursor
			.getColumnIndex("cMarginH"));
		marginX				= cursor.getFloat(cursor
			.getColumnIndex("marginX"));
		marginY				= cursor.getFloat(cursor
			.getColumnIndex("marginY"));
		marginW				= cursor.getFloat(cursor
			.getColumnIndex("marginW"));
		marginH				= cursor.getFloat(cursor
			.getColumnIndex("marginH"));
		imageExtension		= cursor.getString(cursor
			.getColumnIndex("imageExtension"));
		thumbExtension		= cursor.getString(cursor
			.getColumnIndex("thumbExtension"));
		cacheUpdate			= cursor.getString(cursor
			.getColumnIndex("cacheUpdate"));
		updateTimeStamp		= cursor.getLong(cursor
			.getColumnIndex("updateTimeStamp"));
		
		if(lastReadDate == null) {
			lastReadDate	= "";
		}
	}
	
	/**
	 * <p> Logical name: Perform export BookItem to ContentValues </p>
	 * @return	ContentValues
	 */
	public ContentValues toContentValues() {
		// rowId is not written, so _id is never changed through these values.
		ContentValues	values	= new ContentValues();
		values.put("sectionID", sectionId);
		values.put("bookID", bookId);
		values.put("seqID", seqId);
		values.put("isLocal", isLocal);
		values.put("folderID", folderId);
		values.put("folderPath", folderPath);
		values.put("fileName", fileName);
		values.put("extension", extension);
		values.put("isFolder", isFolder);
		values.put("isSeparator", isSeparator);
		values.put("itemCount", itemCount);
		values.put("linkType", linkType);
		values.put("linkURL", linkUrl);
		values.put("linkPkgName", linkPkgName);
		values.put("linkClsName", linkClsName);
		values.put("viewName", viewName);
		values.put("detail", detail);
		values.put("sortIndex", sortIndex);
		values.put("imageIcon", imageIcon);
		values.put("organization", organization);
		values.put("version", version);
		values.put("isNewItem", isNewItem);
		values.put("isNewLimit", isNewLimit);
		values.put("coverVersion", coverVersion);
		values.put("isNewCover", isNewCover);
		values.put("authority", authority);
		values.put("fileSize", fileSize);
		values.put("enablePW", enablePW);
		values.put("password", password);
		values.put("totalPage", totalPage);
		values.put("lastReadPage", lastReadPage);
		values.put("lastReadDate", lastReadDate);
		values.put("doublePage", doublePage);
		values.put("firstIsCover", firstIsCover);
		values.put("direction", direction);
		values.put("docMargin", docMargin);
		values.put("freeScroll", freeScroll);
		values.put("curlMode", curlMode);
		values.put("figureEdited", figureEdited);
		
		values.put("coverPage", coverPage);
		values.put("cMarginX", cMarginX);
		values.put("cMarginY", cMarginY);
		values.put("cMarginW", cMarginW);
		values.put("cMarginH", cMarginH);
		values.put("marginX", marginX);
		values.put("marginY", marginY);
		values.put("marginW", marginW);
		values.put("marginH", marginH);
		values.put("imageExtension", imageExtension);
		values.put("thumbExtension", thumbExtension);
		values.put("cacheUpdate", cacheUpdate);
		values.put("updateTimeStamp", updateTimeStamp);

		return	values;
	}
}
