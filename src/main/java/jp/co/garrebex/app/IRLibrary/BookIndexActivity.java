/*
 * Shows a book's table of contents from index.xml in its sourcePath. The file is a tree of array,
 * dict and key elements, which parseIndex walks recursively into IndexItem objects; a nested array
 * under "Kids" becomes the item's children. loadIndex deletes the file and returns null when
 * parsing fails or the document ends early, and the list then gets no adapter. Buttons are wired
 * according to viewMode. onResume applies the saved orientation and fullscreen setting.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookIndexActivity extends ListActivity {

	/** アプリケーション共通情報 */
	AppGlobal appGlobal;

	/**
	 * インデックス(目次）を読み込みます
	 */
	private ArrayList loadIndex(BookItem bookItem) {

		ArrayList items = new ArrayList();
		ArrayList indexList = null;

		File indexFile = new File(bookItem.sourcePath + "/index.xml");

		InputStream ins = null;

		try {

			ins = new FileInputStream(indexFile);

			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(ins, "UTF-8");

			// items is filled in place and also returned, so on success indexList is the same
			// list.
			indexList = parseIndex(xml, items);

			ins.close();

			// null means the document ended before the closing array tag; the file is deleted so
			// it is not reused.
			if (indexList == null)
				indexFile.delete();

		} catch (Exception ignored) {

			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException ioe) {
			}

			// Any failure, such as a missing file, malformed XML or a non-numeric depth, closes
			// the stream, deletes the file and returns null.
			indexFile.delete();
			indexList = null;
		}

		return (indexList);
	}

	private ArrayList parseIndex(XmlPullParser xml, ArrayList parent) throws IOException, XmlPullParserException {

		int eventType = xml.getEventType();

		String key, value;

		// Reads events until the closing array tag. For a nested call this ends the child array
		// and returns to the caller's dict loop.
		while (!(eventType == XmlPullParser.END_TAG && "array".equals(xml.getName()))) {

			if (eventType == XmlPullParser.END_DOCUMENT) {
				// The document ended without a closing array tag. At top level loadIndex treats
				// this as failure; in a nested call it leaves item.children null.
				return null;
			} else if (eventType == XmlPullParser.START_TAG && "dict".equals(xml.getName())) {

				IndexItem item = new IndexItem();

				while (!(eventType == XmlPullParser.END_TAG && "dict".equals(xml.getName()))) {

					if (eventType == XmlPullParser.START_TAG && "key".equals(xml.getName())) {

						// Moves from the key start tag to its text, which names the field.
						eventType = xml.next();

						key = xml.getText();
						// Nothing is read for "Kids"; the array that follows is picked up by the
						// array branch on a later pass.
						if (key.equals("Kids")) {
							// 子項目は続く array 要素で読み込む
						} else {
							// 値の開始タグまで読み飛ばす
							while (eventType != XmlPullParser.START_TAG) {
								eventType = xml.next();
							}

							eventType = xml.next();

							// 深さを取得
							if (key.equals("depth")) {
								// Integer.parseInt throws on non-numeric text; loadIndex catches
								// it and treats the whole file as failed.
								item.depth = Integer.parseInt(xml.getText());
							} else if (key.equals("pageNumber")) { // ページ番号を取得
								value = xml.getText();
								item.pageIndex = Integer.parseInt(value);
							} else if (key.equals("title")) { // タイトルを取得
								value = xml.getText();
								item.title = value;

							}
						}
					} else if (eventType == XmlPullParser.START_TAG && "array".equals(xml.getName())) {
						ArrayList children = new ArrayList();
						// The recursive call consumes everything up to the child array's end tag.
						// children is filled in place and becomes the item's subtree.
						item.children = parseIndex(xml, children);
					}

					// Advances the event; the inner loop ends at this dict's end tag.
					eventType = xml.next();
				}

				// Items are added in document order, one per dict.
				parent.add(item);

			}

			eventType = xml.next();
		}

		return parent;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// viewMode 0 closes with no animation; other modes use the close-exit animation.
		if (appGlobal.preferences.viewMode == 0) {
			overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		} else {
			overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
		}
	}

	@Override
	public void onCreate(Bundle state) {

		appGlobal = (AppGlobal) this.getApplication();

		setTheme(appGlobal.preferences.themeStyle);

		super.onCreate(state);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// viewMode 0 uses the layout whose extra navigation buttons are wired below; the buttons
		// are looked up only in that mode.
		if (appGlobal.preferences.viewMode == 0) {
			setContentView(R.layout.bookindex);
		} else {
			setContentView(R.layout.sb_bookindex);
		}

		// The "bookItemBean" extra is needed at once: the analytics call and loadIndex both
		// dereference it.
		final BookItem bookItem = (BookItem) getIntent().getSerializableExtra("bookItemBean");

		// Analytics: この画面が開かれたことを記録
		appGlobal.analytics.sendEvent(appGlobal.userName, "OpenIndex", "OpenIndex(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")", 1L);

		// 閉じるボタンの動作を設定する
		Button closeButton = (Button) findViewById(R.id.bookIndexview_button_back);
		closeButton.setOnClickListener(new BookIndexBackListener(this));

		Button thumbButton = (Button) findViewById(R.id.bookIndexview_button_thumb);
		thumbButton.setOnClickListener(new BookIndexDismissListener(this));

		// レイアウトリスナーの初期設定
		if (appGlobal.preferences.viewMode == 0) {

			Button firstPageButton = (Button) findViewById(R.id.bookIndexview_button_firstpage);
			firstPageButton.setOnClickListener(new BookIndexCloseListener(this));

			Button bookmarkButton = (Button) findViewById(R.id.bookIndexview_button_bookmark);
			bookmarkButton.setOnClickListener(new BookIndexHomeListener(this));

			Button contentsIndexButton = (Button) findViewById(R.id.bookIndexview_button_index);
			contentsIndexButton.setOnClickListener(new BookIndexCancelListener(this));

			Button contentsSearchButton = (Button) findViewById(R.id.bookIndexview_button_search);
			contentsSearchButton.setOnClickListener(new BookIndexRetryListener(this));
		}

		ArrayList indexItems = loadIndex(bookItem);
		// When the index could not be read, no adapter is set and the list stays empty.
		if (indexItems != null) {
			IndexListAdapter adapter = new IndexListAdapter(getApplicationContext(), indexItems);
			setListAdapter(adapter);
		}

		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new BookIndexItemClickListener(this, bookItem));

	}

	@Override
	protected void onPause() {

		appGlobal.applyScreenPolicy(this, false);

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		appGlobal.applyScreenPolicy(this, true);
		setRequestedOrientation(appGlobal.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

		// When the "StatusbarVisible" preference is unset or false, the window goes fullscreen.
		if (appGlobal.preferences.loadBoolean("StatusbarVisible", false)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

}
