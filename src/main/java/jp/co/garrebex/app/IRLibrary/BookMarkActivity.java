/*
 * Lists the bookmarks of the current scenario in one of two modes. With a "bookItemBean" extra it
 * is in book mode: the layout follows viewMode and an add button bookmarks the book's last read
 * page with a page label and a text excerpt. Without the extra it is in shelf mode, and the add
 * button is hidden. setupList resolves the scenario, shows its name and builds the adapter, and
 * reloadBookmarks fills it from the database. Page labels come from the book's nombre.txt, with
 * numbered labels for unnamed pages. Any returned activity result rebuilds the list, and the
 * database is closed in onDestroy.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public class BookMarkActivity extends ListActivity {

	/** アプリケーション共通情報 */
	AppGlobal appGlobal;

	/** ディスプレイの縮尺 */
	private float displayScale;

	jp.TorviVex.SideBooks.bookshelf.DatabaseHelper bookmarkDatabase;

	/** 文書項目*/
	BookItem bookItem;

	/** リストアダプター */
	private ThumbnailListAdapter bookmarkAdapter;

	/** リスト(ビューに表示) */
    private List bookmarks;

    /** ページの名前 */
	private ArrayList pageNames = null;

	/**
	 * ページ番号からページ名を取得する
	 * @param pageNames ページ名の配列
	 * @param page ページ番号
	 * @return ページ名(ない場合は連番＋「P」が返ります)
	 */
	private String getPageLabel(ArrayList pageNames, int page) {

		// Falls back to a numbered label when there are no names or the page is beyond them. With
		// 10 names, page 12 gives "12P" and page 3 returns element 2.
		if (pageNames == null || pageNames.size() < page) {
			return new StringBuilder().append(page).append("P").toString();
		}

		return (String) pageNames.get(page - 1);
	}

	/**
	 * ページの名前を読み込みページごとに対応づけます
	 * @param book 読み込むファイルの情報
	 * @return ページの名前
	 */
	private ArrayList loadPageNames(BookItem book) {

		BufferedReader reader = null;

		ArrayList names = new ArrayList();
		// Start of the numbering used for unnamed pages; an "S" line in the file resets it.
		int nextNumber = 1;

		// ページの名前のキーを初期化(null にします)
		for (int n = 0; n < book.totalPage; n++)
			names.add(n, null);

		File file = new File(book.sourcePath + "/nombre.txt");
		try {

			FileInputStream fis = new FileInputStream(file);

			reader = new BufferedReader(new InputStreamReader(fis));

			while (true) {
				String line = reader.readLine();

				if (line == null)
					break;

				// Each line holds a key and a value separated by a tab. Key "S" sets the numbering
				// start; any other key is a 1-based page number, so "3\tiii" names page 3 "iii".
				StringTokenizer tkn = new StringTokenizer(line, "\t");
				String key = tkn.nextToken(); // index
				String value = tkn.nextToken(); // text...

				if (key.equals("S"))
					nextNumber = Integer.parseInt(value);
				else
					names.set(Integer.parseInt(key) - 1, value);
			}

		} catch (IOException | RuntimeException ignored) {
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}

		// nullのものにページ名つける。[連番]P
		for (int n = 0; n < book.totalPage; n++) {
			if (names.get(n) == null) {
				names.set(n, new StringBuilder().append(nextNumber).append("P")
						.toString());
				nextNumber++;
			}
		}

		return names;

	}

	private void setupList() {

		// The resulting scenarioId is the value used below for the scenario name and the
		// bookmark query.
		appGlobal.scenarioId = bookmarkDatabase.findScenarioId(appGlobal.serverSection, appGlobal.scenarioId);

		// シナリオ名表示
		String scnName = bookmarkDatabase.getScenarioName(appGlobal.serverSection, appGlobal.scenarioId);
		TextView scnTextView = (TextView) findViewById(R.id.bookMarkScenarioTitleLabel);
		scnTextView.setText(scnName);

		// 選択可能なアイテムのリスト
        bookmarks = new ArrayList();

        // A new list and adapter are built on each call, so onActivityResult replaces the list
        // entirely.
        bookmarkAdapter = new ThumbnailListAdapter(getApplicationContext(), bookmarks);

        // 画像ファイル用
        bookmarkAdapter.scale=displayScale;
        // Scale and placeholder are set before the adapter is attached and filled.
        bookmarkAdapter.placeholder=BitmapFactory.decodeResource(getResources(), R.drawable.file_default);

        // リストの項目に使うアダプタ
        setListAdapter(bookmarkAdapter);

        reloadBookmarks();

        ListView listView = getListView();

        listView.setFastScrollEnabled(true);

        // しおりの選択リスナー
        listView.setOnItemClickListener(new BookMarkItemClickListener(this,listView));
        // しおりの長押しリスナー
        listView.setOnItemLongClickListener(new BookMarkItemLongClickListener(this,listView));
	}

	/**
	 * しおりを排除して良いか選択するダイアログです。
	 */
	void showItemMenu(long id, String title) {

        // Two entries; BookMarkDeleteListener gets the bookmark's database id so it can act on the
        // selected choice.
        final String[] menuItems = { getString(R.string.btn_delete), getString(R.string.btn_cancel) };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);
        dialog.setItems(menuItems, new BookMarkDeleteListener(this, id));
        dialog.show();
    }

	/**
	 * リスナーからしおりのメニューを表示します。
	 */
	static void openItemMenu(BookMarkActivity activity, long id, String title) {
		activity.showItemMenu(id, title);
	}

	final void reloadBookmarks() {

		// Cleared first so repeated calls do not duplicate rows.
		bookmarkAdapter.clear();

		Cursor cursor = bookmarkDatabase.queryBookMarks(appGlobal.serverSection, appGlobal.scenarioId);

		for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
			BookmarkItem row = new BookmarkItem();

			// The _id column is read as a long and narrowed to int.
			row.id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
			row.bookId = cursor.getString(cursor.getColumnIndex("bookID"));
			row.subject = cursor.getString(cursor.getColumnIndex("subject"));
			row.page = cursor.getInt(cursor.getColumnIndex("page"));

			row.bookItem = bookmarkDatabase.findFileInfoByBook(appGlobal.serverSection, row.bookId);

			if(row.bookItem != null) {
				// The path is rebuilt from filesRootPath, because loadPageNames reads nombre.txt
				// from it.
				row.bookItem.sourcePath = appGlobal.filesRootPath + "/.data/" + row.bookItem.bookId;
			}

			// 書籍が見つからない場合は連番のページ名を使う
			ArrayList bookPageNames = (row.bookItem != null) ? loadPageNames(row.bookItem) : null;
			row.pageLabel = getPageLabel(bookPageNames, row.page);

			bookmarkAdapter.add(row);
		}

		// Closed only after every row has been copied out.
		cursor.close();
		bookmarkAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 再表示
		setupList();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Shelf mode always uses the close animation. Book mode follows viewMode.
		if (bookItem==null) {
			overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
		}else{
			if(appGlobal.preferences.viewMode==0){
				overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
			}else{
				overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
			}
		}
	}

	@Override
	public void onCreate(Bundle state) {

		appGlobal = (AppGlobal) this.getApplication();

		setTheme(appGlobal.preferences.themeStyle);

		super.onCreate(state);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// scaledDensity is handed to the thumbnail adapter in setupList.
		displayScale = metrics.scaledDensity;

		// インテントのエクストラを取得 bookItemBean
		bookItem = (BookItem) getIntent().getSerializableExtra("bookItemBean");

		// 言語の設定確認
		if (!appGlobal.locale.equals(Locale.getDefault())) {
			appGlobal.setLocale(appGlobal.locale);
		}

		// 書籍のしおりの場合
		if (bookItem != null) {

			// Loaded once here for the add-button label, separately from the per-row names in
			// reloadBookmarks.
			pageNames = loadPageNames(bookItem);

			if (appGlobal.preferences.viewMode == 0) {
                setContentView(R.layout.bookmark);
			} else {
				setContentView(R.layout.sb_bookmark);
			}

			// Analytics: この画面が開かれたことを記録
			appGlobal.analytics.sendEvent(appGlobal.userName, "OpenBookmark", "OpenBookmark(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")", 1L);

			// 閉じるボタンを設定する(書籍表示に戻る)
			Button closeButton = (Button) findViewById(R.id.bookMarkview_button_back);
			closeButton.setOnClickListener(new BookMarkConditionalCloseListener(this));

			// レイアウトリスナーの初期設定
			if (appGlobal.preferences.viewMode == 0) {

				Button firstPageButton = (Button) findViewById(R.id.bookMarkview_button_firstpage);
				firstPageButton.setOnClickListener(new BookMarkCancelListener(this));

				Button bookmarkButton = (Button) findViewById(R.id.bookMarkview_button_bookmark);
				bookmarkButton.setOnClickListener(new BookMarkCloseListener(this));

				Button contentsIndexButton = (Button) findViewById(R.id.bookMarkview_button_index);
				contentsIndexButton.setOnClickListener(new BookMarkExitListener(this));

				Button contentsThumbButton = (Button) findViewById(R.id.bookMarkview_button_thumb);
				contentsThumbButton.setOnClickListener(new BookMarkAbortListener(this));

				Button contentsSearchButton = (Button) findViewById(R.id.bookMarkview_button_search);
				contentsSearchButton.setOnClickListener(new BookMarkDismissListener(this));
			}

			// しおり追加ボタン
			String bookID = bookItem.bookId;
			int bookPage = bookItem.lastReadPage;
			// The memo keeps at most 300 characters with newlines turned into spaces. The label is
			// the page name, two spaces, then viewName, such as "12P  Title".
			String pageText = new PageTextReader().readPageText(bookItem, bookPage);
			if(pageText.length() > 300)
				pageText = pageText.substring(0, 300);
			String pageName = getPageLabel(pageNames, bookPage);
			String pageLabel = new StringBuilder().append(pageName).append("  ").append(bookItem.viewName).toString();
			String pageMemo = pageText.replace("\n", " ");

			Button additemButton = (Button) findViewById(R.id.bookMarkview_button_additem);
			additemButton.setOnClickListener(new AddBookmarkClickListener(this, bookID, bookPage, pageLabel, pageMemo));

		} else {

			setContentView(R.layout.sb_bookmark);

			// Analytics: この画面が開かれたことを記録
			appGlobal.analytics.sendEvent(appGlobal.userName, "BsOpenBookmark", "BsOpenBookmark()", 1L);

			// 閉じるボタンを設定する
			Button closeButton = (Button) findViewById(R.id.bookMarkview_button_back);
	        closeButton.setOnClickListener(new BookMarkCloseTransitionListener(this));

			// しおり追加ボタンを非表示にする
			Button additemButton = (Button) findViewById(R.id.bookMarkview_button_additem);
			additemButton.setVisibility(View.GONE);
		}

		// シナリオ変更ボタン
		Button changeButton = (Button) findViewById(R.id.bookMarkview_button_change);
		changeButton.setOnClickListener(new OpenScenarioListener(this));

		// Opened before setupList, which queries it straight away.
		bookmarkDatabase = new jp.TorviVex.SideBooks.bookshelf.DatabaseHelper(this,appGlobal.databaseName);

		setupList();
	}

	@Override
	protected void onDestroy() {

		bookmarkDatabase.close();

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		appGlobal.applyScreenPolicy(this, false);

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		setRequestedOrientation(appGlobal.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		appGlobal.applyScreenPolicy(this, true);

        // Fullscreen only in book mode with the status-bar preference off; shelf mode always shows
        // the status bar.
        if (!appGlobal.preferences.loadBoolean("StatusbarVisible", false) && bookItem!=null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
	}
}
