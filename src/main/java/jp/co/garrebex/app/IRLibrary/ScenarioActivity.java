/*
 * Shows the scenarios stored in the app database for app.serverSection as a list and opens dialogs
 * to act on one. onCreate opens a DatabaseHelper that lives until onDestroy closes it. It then
 * binds a ListItemAdapter over the scenarios list and calls loadScenarios, which rebuilds the
 * adapter from a query cursor. Taps and long presses go to listeners that receive this activity
 * and the list view. showItemMenu offers edit, delete and cancel, and showEditDialog prefills two
 * text fields with the name and subject.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

/**
 * シナリオ一覧アクティビティクラス
 */
public class ScenarioActivity extends ListActivity {

	/**
	 * Backing list shared with scenarioAdapter, which changes it through clear and add.
	 */
	private List scenarios;
	private ListItemAdapter scenarioAdapter;
	AppGlobal app;
	private BookItem bookItem;
	DatabaseHelper scenarioDb;



/**
 * シナリオ一覧を読み込み直す
 */
	final void loadScenarios() {
		// Clearing first stops repeated reloads from duplicating rows. An empty result makes
		// moveToFirst false and leaves the list empty. The _id value is narrowed from long to int.
		scenarioAdapter.clear();
		Cursor cursor = scenarioDb.queryScenarios(app.serverSection);
		boolean successed = cursor.moveToFirst();
		while (successed) {
			ListItem item = new ListItem();
			item.id = (int)cursor.getLong(cursor.getColumnIndex("_id"));
			item.title = cursor.getString(cursor.getColumnIndex("viewName"));
			item.info = cursor.getString(cursor.getColumnIndex("subject"));
			scenarioAdapter.add(item);
			successed = cursor.moveToNext();
		}
		cursor.close();
		scenarioAdapter.notifyDataSetChanged();
	}




/**
 * アイテム操作メニューのダイアログ
 * @param rowId long シナリオID
 * @param name String 表示名
 * @param memo String 件名
 */
	final void showItemMenu(long rowId, String name, String memo) {
		// The order of these entries fixes the index the dialog listener receives: 0 is edit, 1 is
		// delete and 2 is cancel.
		String[] items = new String[]{
			getString(R.string.btn_edit),
			getString(R.string.btn_delete),
			getString(R.string.btn_cancel)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name);
		builder.setItems(items, new ItemActionDialogListener(this, rowId, name, memo));
		builder.show();
	}



/**
 * シナリオ編集のダイアログ
 * @param rowId long シナリオID
 * @param name String 表示名
 * @param memo String 件名
 */
	final void showEditDialog(long rowId, String name, String memo) {
		LayoutInflater factory = LayoutInflater.from(this);
		// A null parent is passed because the AlertDialog supplies the container for the view.
		final View dialogView = factory.inflate(R.layout.dlg_scenario, null);
		EditText viewNameText = (EditText)dialogView.findViewById(R.id.dialog_edittext1);
		EditText subjectText = (EditText)dialogView.findViewById(R.id.dialog_edittext2);
		viewNameText.setText(name);
		subjectText.setText(memo);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name);
		builder.setView(dialogView);
		// The save listener gets the text field views themselves along with rowId, not copies of
		// their text.
		builder.setPositiveButton(getString(R.string.btn_save), new InputDialogListener(this, viewNameText, subjectText, rowId));
		builder.setNegativeButton(getString(R.string.btn_close), new EmptyDialogListener(this));
		builder.show();
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}



	/**
	 * アクティビティの初期化
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 共通設定の準備処理
		app = (AppGlobal)getApplication();
		setTheme(app.preferences.themeStyle);
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 選択中の文書の情報を保持する
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean");
		if (!app.locale.equals(Locale.getDefault())) {
			app.setLocale(app.locale);
		}
		setContentView(R.layout.sb_scenario);

		// 各種コントロールの準備
		Button bookShelfBackButton = (Button) findViewById(R.id.bookShelfBackButton);
		bookShelfBackButton.setOnClickListener(new CloseScenarioClickListener(this));
		Button scenarioview_button_additem = (Button) findViewById(R.id.scenarioview_button_additem);
		scenarioview_button_additem.setOnClickListener(new ScenarioConfirmClickListener(this));

		// シナリオリストの準備
		scenarioDb = new DatabaseHelper(this, app.databaseName);
		scenarios = new ArrayList();
		scenarioAdapter = new ListItemAdapter(getApplicationContext(), scenarios);
		setListAdapter(scenarioAdapter);
		loadScenarios();
		final ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ScenarioItemClickListener(this, listView));
		listView.setOnItemLongClickListener(new ScenarioItemLongClickListener(this, listView));
	}



	@Override
	protected void onDestroy() {
		// Closes the database helper that this activity opened in onCreate.
		scenarioDb.close();
		super.onDestroy();
	}



	@Override
	protected void onPause() {
		app.applyScreenPolicy(this, false);
		super.onPause();
	}



	@Override
	public void onResume() {
		super.onResume();
		app.applyScreenPolicy(this, true);
		setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		// Full screen applies only when a book was passed in and the status-bar preference is off.
		if (app.preferences.loadBoolean("StatusbarVisible", false) || bookItem == null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 
	}
}
