/*
 * Lets the user search a book's text by a typed or spoken keyword and lists the hits. onCreate
 * reads the BookItem passed in the launching intent under "bookItemBean", builds per-page labels
 * from the book's nombre.txt, and wires the buttons, the list and its adapter. startSearch clears
 * the previous results and shows a progress dialog that only its cancel button can close. It then
 * runs KeywordSearchTask on a new thread, together with a Handler made on the calling thread.
 * Speech input returns through onActivityResult and ends in startSearch, as does releasing Enter.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public class BookSearchActivity extends ListActivity {

	BookItem bookItem;
	AppGlobal app;
	
	EditText searchField;
	
	SearchResultAdapter adapter;
	List resultList;
	
	String query = "";
	int resultCount = 0;

	/**
	 * One label per page, at index page number minus one, built by loadPageNames.
	 */
	ArrayList pageNames = null;
	
	/**
	 * Held so that a new search can dismiss a dialog still showing from the previous one.
	 */
	ProgressDialog progressDialog;

	/**
	 * 
	 * 初期化処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = (AppGlobal)getApplication();
	// The theme is set before super.onCreate so the window is created with it, and the title
	// feature must likewise be requested before setContentView.
	setTheme(app.preferences.themeStyle);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	// viewMode 0 uses the layout with the extra navigation buttons wired below; any other mode
    	// uses the sb layout, where only the back button is wired.
    	if ( app.preferences.viewMode == 0 ) {
    		setContentView(R.layout.booksearch);
    	} else {
    		setContentView(R.layout.sb_booksearch);
    	}
		
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean"); 
		// Needs bookItem from the line above for the page count and the source path.
		pageNames = loadPageNames();
		app.analytics.sendEvent(app.userName, "OpenSearch", "OpenSearch(" + bookItem.seqId + "." + bookItem.viewName + ";page=" + bookItem.lastReadPage + ")", 1L);

		searchField = (EditText)findViewById(R.id.bookSearchview_edittext_searchword);

		((Button)findViewById(R.id.bookSearchview_button_back)).setOnClickListener(new BookSearchConditionalCloseListener(this));
    	if ( app.preferences.viewMode == 0 ) {
    		((Button)findViewById(R.id.bookSearchview_button_firstpage)).setOnClickListener(new BookSearchCancelListener(this));
    		((Button)findViewById(R.id.bookSearchview_button_bookmark)).setOnClickListener(new BookSearchFinishListener(this));
    		((Button)findViewById(R.id.bookSearchview_button_index)).setOnClickListener(new BookSearchExitListener(this));
    		((Button)findViewById(R.id.bookSearchview_button_thumb)).setOnClickListener(new BookSearchAbortListener(this));
    		((Button)findViewById(R.id.bookSearchview_button_search)).setOnClickListener(new BookSearchCloseListener(this));
    	}
		
		// The adapter wraps resultList, and startSearch clears both before each run.
		resultList = new ArrayList();
		adapter = new SearchResultAdapter(getApplicationContext(),resultList);
		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new SearchResultClickListener(this));

		((ImageButton)findViewById(R.id.bookSearchview_button_find)).setOnClickListener(new SearchExecuteListener(this));
		((ImageButton)findViewById(R.id.bookSearchview_button_speak)).setOnClickListener(new SearchClearListener(this));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Orientation comes from the saved preference and is unspecified when none is stored.
		setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		// Paired with the false call in onPause.
		app.applyScreenPolicy(this, true);
    	if ( app.preferences.loadBoolean("StatusbarVisible", false) ) {
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} else {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
	}

	@Override
	protected void onPause() {
		app.applyScreenPolicy(this, false);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	if ( app.preferences.viewMode == 0 ) {
    		overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
    	} else {
    		overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
    	}
	}
	
	final void startSearch() {
		// A blank or whitespace-only query returns before the keyboard, the results or the dialog
		// are touched.
		String queryText = searchField.getText().toString().trim();
		if ( queryText.length() == 0 )
			return;
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		
		adapter.clear();
		resultList.clear();
		if ( progressDialog != null && progressDialog.isShowing() ) {
			progressDialog.dismiss();
		}
		// The dialog is not cancelable by Back or an outside touch, so the negative button's
		// listener is the only way the user can stop the search.
		progressDialog=new ProgressDialog(BookSearchActivity.this);
		progressDialog.setMessage(getString(R.string.msg_please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new BookSearchCancelDialogListener(this));
		progressDialog.show();

		// The Handler binds to the looper of the thread calling startSearch, which is the UI
		// thread when the call comes from the key and activity-result callbacks here.
		Handler uiHandler = new Handler();
		Runnable task = new KeywordSearchTask(this, queryText, uiHandler);
		Thread searchThread = new Thread(task);
		searchThread.start();
	}

	/**
	 * Matched in onActivityResult to tell the recognizer's result apart from other results.
	 */
	static final int MYBOOK_STT_ACTIVITY_REQUEST_CODE = 874;
	
	final void startSpeechRecognition(){
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT , getString(R.string.msg_speak_word));
			startActivityForResult(intent, MYBOOK_STT_ACTIVITY_REQUEST_CODE);

		} catch ( ActivityNotFoundException e ){
			// Thrown when no activity handles the speech-recognition intent, so the user gets a
			// toast instead.
			Toast.makeText(getApplicationContext(), getString(R.string.msg_cannotUse_thistablet), Toast.LENGTH_LONG).show(); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MYBOOK_STT_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// A single candidate is searched at once; otherwise the candidates are listed and
			// SearchModeSelectListener receives the choice.
			if ( results.size() == 1 ) {
				searchField.setText(results.get(0));
				startSearch();
			} else {
				CharSequence[] items = results.toArray(new CharSequence[results.size()]);
				new AlertDialog.Builder(this).setTitle(R.string.msg_choose_sentence).setItems(items, new SearchModeSelectListener(this, items)).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Enter starts a search, and that event is consumed; the Enter press
		// and every other key go to the default handling.
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				startSearch();
				return true;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds totalPage labels from the tab-separated nombre.txt in the book's source folder. A
	 * line "S<tab>n" sets the number where automatic labels start, and "k<tab>label" names page k
	 * (1-based). Example: totalPage 4 with the lines "S 3" and "2 Cover" gives 3P, Cover, 4P, 5P.
	 */
	private ArrayList loadPageNames() {
		ArrayList items = new ArrayList();
		for (int i = 0; i < bookItem.totalPage; i++) {
			items.add(i, null);
		}

		File f = new File(bookItem.sourcePath + "/nombre.txt");
		BufferedReader br = null;
		int sNumber = 1;
		try {
			FileInputStream fis = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(fis));
			String line;
			// A missing file, a line with fewer than two tokens, a bad number or a page out of
			// range ends reading silently. Names read before that point are kept, and the
			// remaining pages are numbered from sNumber.
			while ((line = br.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, "\t");
				String token1 = tokenizer.nextToken();
				String token2 = tokenizer.nextToken();
				if (token1.equals("S")) {
					sNumber = Integer.parseInt(token2);
					continue;
				}
				items.set(Integer.parseInt(token1) - 1, token2);
			}
		} catch (IOException | RuntimeException e) {
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {

			}
		}
		// Named pages are skipped, so the automatic numbers stay consecutive across them.
		for (int i = 0; i < bookItem.totalPage; i++) {
			if (items.get(i) == null) {
				items.set(i, sNumber + "P");
				sNumber++;
			}
		}
		return items;
	}


}
