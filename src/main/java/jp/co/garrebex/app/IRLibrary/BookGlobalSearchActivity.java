/*
 * Searches across books for a typed or spoken word and lists the hits. runSearch reads and
 * URL-encodes the word, hides the keyboard and empties the list. requestSearch then shows a
 * cancelable spinner and runs GlobalSearchQueryTask on a new thread with a
 * GlobalSearchRefreshHandler. parseResults turns a JSON reply into SearchResultItem rows, each
 * with a highlighted excerpt, and adds them to the list backing resultAdapter. The Enter key, the
 * search button and a chosen voice result all lead into runSearch.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookGlobalSearchActivity extends ListActivity {

	/** アプリケーション共通情報 */
	AppGlobal appGlobal;

	/** 現在のフォルダID */
	String currentFolderId;

	/** ダイアログ通知 進捗表示 */
	ProgressDialog progressDialog;

	/** 書籍項目 */
	jp.TorviVex.SideBooks.DocumentView.BookItem selectedBook = null;

	/** どこでも検索：検索ワード */
	EditText searchEditText;

	/** どこでも検索：入力された検索ワード */
	String searchWord = "";

	/** リストとなるアダプター */
	BookItemListAdapter resultAdapter;

	/** リスト(ビューに表示) */
	private List results;

	/** 検索結果の件数 */
	int resultCount = 0;

	/**
	 * 「どこでも検索」問い合わせ実行
	 */
	final void runSearch() {

		String encodeWord = "";

		try {
			searchWord = searchEditText.getText().toString().trim();
			encodeWord = URLEncoder.encode(searchWord, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}

		// An empty word after trimming stops here, leaving the old results and starting no query.
		// A failed encoding also leaves encodeWord empty.
		if (encodeWord.length() == 0) return;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		// Both the adapter and its backing list are emptied, then notified, so stale hits vanish
		// before the new query starts.
		resultAdapter.clear();
		results.clear();
		resultAdapter.notifyDataSetChanged();

		// Passes search type 0 with the already encoded word.
		requestSearch(0, encodeWord);
	}

	/**
	 * 「どこでも検索」の問い合わせを進捗表示付きで別スレッドで開始します。
	 */
	private void requestSearch(int searchType, String searchParam) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_under_acquisition));
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.show();

		// The handler is given to the query task, which runs on its own thread so the UI stays
		// responsive while it waits.
		GlobalSearchRefreshHandler refreshHandler = new GlobalSearchRefreshHandler(this);

		GlobalSearchQueryTask queryTask = new GlobalSearchQueryTask(this, searchType, searchParam,  refreshHandler);

		new Thread(queryTask).start();
	}

	/**
	 * 「どこでも検索」のJSONデーターを解析、リストで表示するデーターを作成します。
	 * @param data JSONデーター
	 */
	final void parseResults(String data) {

		try {

			final JSONObject json = new JSONObject(data);

			JSONArray items = json.getJSONArray("result");
			int count = items.length();

			// resultCount is the size of the "result" array, counted even if parsing stops partway
			// through.
			this.resultCount = count;

			for (int n = 0; n < count; n++) {

				JSONObject item = items.getJSONObject(n);

				String id = item.getString("id");
				String title = item.getString("title");
				// These values are read and then discarded. getInt still throws when a field is
				// missing or not a number, which ends the loop for the remaining items.
				item.getInt("pageCount");
				item.getInt("wordCount");
				int page = item.getInt("viewPage");
				String text = item.getString("viewText").replace("\n", " ");

				// Takes the term from the edit box for each item, not from the saved searchWord.
				String searchText = searchEditText.getText().toString().trim();
				String upperText = text.toUpperCase();
				String upperWord = searchText.toUpperCase();
				int start;

				SpannableString spanText;

				// Both strings are upper-cased, so the match ignores case.
				if ((start = upperText.indexOf(upperWord)) != -1) {

					// Keeps up to 10 characters before the first hit and stops 300 characters
					// after it. A hit at 5 in a 1000-character text gives 0..305; a hit at 50
					// gives 40..350.
					int begin = start - 10;
					if (begin < 0)
						begin = 0;
					int end = start + 300;
					if (end > text.length())
						end = text.length();

					text = text.substring(begin, end);

					spanText = new SpannableString(text);

					upperText = text.toUpperCase();
					// Searches again inside the excerpt, because cutting the text shifted every
					// offset.
					int next = upperText.indexOf(upperWord);
					while (next >= 0) {

						spanText.setSpan(new BackgroundColorSpan(0xffffff44), next, next + searchText.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						// The search resumes after the highlighted span, so overlapping matches
						// are not highlighted twice.
						next = upperText.indexOf(upperWord, next + searchText.length());
					}
				} else {
					// With no hit, the row shows the first 300 characters, or an empty string for
					// empty text.
					int length = text.length();
					if (length > 0) {
						if (length >= 300)
							length = 300;
						spanText = new SpannableString(text.substring(0, length));
					} else {
						spanText = new SpannableString("");
					}
				}

				SearchResultItem resultRow = new SearchResultItem();

				resultRow.bookId = id;
				resultRow.title = title;
				resultRow.spannableInfo = spanText;
				resultRow.page = page;

				// Appends to results, the list handed to resultAdapter in onCreate; no change
				// notification is sent here.
				results.add(resultRow);
			}

			// Analytics 応答があるたびに
			appGlobal.analytics.sendEvent(appGlobal.userName, "BsSearchWord", "BsSearchWord(word=" + searchEditText.getText().toString().trim() + ";res=" + count + ")", 1L);

		} catch (JSONException ignored) {
		}
	}

	/**
	 * VoiceRecognizerを起動
	 */
	final void startVoiceSearch() {

		try{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.msg_speak_word));

			// 音声認識のリクエストコード
			startActivityForResult(intent, 874);
		} catch (ActivityNotFoundException ane){
			Toast.makeText(getApplicationContext(), getString(R.string.msg_cannotUse_thistablet), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean handled = false;

		/* キーを離したかどうか、ENTERキーかどうか */
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			handled = true;
			runSearch();
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// 874 is the request code used in startVoiceSearch.
		if((requestCode == 874) && (resultCode == RESULT_OK)){

			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// A single candidate goes straight into the edit box and is searched. Several
			// candidates are offered in a dialog handled by GlobalSearchChoiceListener.
			if( results.size() == 1 ){

				searchEditText.setText(results.get(0));

				runSearch();
			} else {

				CharSequence[] items = results.toArray(new CharSequence[results.size()]);

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.msg_choose_sentence));
				dialog.setItems(items, new GlobalSearchChoiceListener(this, items));
				dialog.show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		appGlobal = (AppGlobal)this.getApplication();
		setTheme(appGlobal.preferences.themeStyle);

		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookglobalsearch);

		// The folder id comes from the "currentFolderID" extra and is null when the caller did not
		// supply it.
		currentFolderId = getIntent().getStringExtra("currentFolderID");

		// Analytics: この画面が開かれたことを記録
		appGlobal.analytics.sendEvent(appGlobal.userName, "BsOpenSearch", "BsOpenSearch()", 1L);

		// ---------------------------------------------------------------------------------------------
		// 画面描画
		// ---------------------------------------------------------------------------------------------

		// テキスト入力ビュー
		searchEditText = (EditText) findViewById(R.id.bookSearchview_edittext_searchword);

		// 閉じるボタン
		Button closeButton = (Button) findViewById(R.id.bookSearchview_button_back);
		closeButton.setOnClickListener(new GlobalSearchCloseListener(this));

		// 選択可能なアイテムのリスト
		results = new ArrayList();

		// リストの項目に使うアダプタ
		resultAdapter = new BookItemListAdapter(getApplicationContext(), results);

		setListAdapter(resultAdapter);

		ListView listView = getListView();

		listView.setFastScrollEnabled(true);

		//結果から本を選択 リスナー
		listView.setOnItemClickListener(new GlobalSearchItemClickListener(this));

		// サーチボタン リスナー
		ImageButton searchButton = (ImageButton) findViewById(R.id.bookSearchview_button_find);
		searchButton.setOnClickListener(new GlobalSearchStartListener(this));

		// ボイスボタン リスナー
		ImageButton voiceButton = (ImageButton) findViewById(R.id.bookSearchview_button_speak);
		voiceButton.setOnClickListener(new GlobalSearchOptionListener(this));

	}

}
