/*
 * Lists the accounts a user can open a shelf from: an optional local home entry plus the rows
 * stored in the database, shown through AccountListAdapter. Taps, long presses and buttons go to
 * separate listener classes that call back into the package-private methods here. Deleting an
 * account and logging in each show a spinner in the shared progressDialog field and run a task on
 * a new thread. A chosen section is either used to start the shelf directly or handed back to the
 * caller.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.TorviVex.SideBooks.bookshelf.BookRecord;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class AccountActivity extends ListActivity {

    private List accounts;
    AccountListAdapter adapter;
    ProgressDialog progressDialog;
    DatabaseHelper database;
    AppGlobal app;
    /**
     * Created on the main thread along with the activity, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onPause() {
    	// The screen policy is released before super.onPause and applied after super.onResume,
    	// mirroring each other.
    	app.applyScreenPolicy(this, false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    	// Applied after the screen policy; loadInt falls back to unspecified when
    	// CurrentOrientation was never saved.
    	app.applyScreenPolicy(this, true);
    	// 保存されている画面の向きを適用する
    	setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    public void onStart() {
        super.onStart();
        
        // Only a launch flagged isTopActivity can open the login dialog, and only while no
        // progress dialog has been created in this instance, so once a login or delete has run it
        // is not shown again on later starts.
        if (getIntent().getBooleanExtra("isTopActivity", false)) {
        	// アプリ種別が1010の場合はログイン画面を表示する
        	if (progressDialog == null && app.preferences.edition == 1010) {
        		// Guest flag 1 opens the dialog with the guest box checked and the credential
        		// fields hidden.
        		showLoginDialog("http://server.example/", "", "", 1);
        	}
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        app = (AppGlobal)getApplication();
        // The theme is set before super.onCreate and the window feature before setContentView, as
        // Android requires for both to take effect.
        setTheme(app.preferences.themeStyle);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!app.locale.equals(Locale.getDefault())) {
        	app.setLocale(app.locale);
        }
        setContentView(R.layout.account);
        ((TextView)findViewById( R.id.accountTitleLabel )).setText(R.string.name_account);
        ((Button)findViewById( R.id.bookShelfBackButton )).setOnClickListener(new AccountClickListener(this));
        ((Button)findViewById( R.id.accountAdd_button )).setOnClickListener(new AccountLoginClickListener(this));

        // Opened here and closed in onDestroy; loadAccounts reads through it.
        database = new DatabaseHelper(this, app.databaseName);

        initList();    
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    private void initList() {

    	accounts = new ArrayList();
        adapter = new AccountListAdapter(getApplicationContext(), accounts);
        // Seeded with the current server section so the open account is marked; closeAccounts
        // later reads this value.
        adapter.selectedAccountId = app.serverSection;
        setListAdapter(adapter);
        loadAccounts();
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(new AccountItemClickListener(this));
        lv.setOnItemLongClickListener(new AccountItemLongClickListener(this));

        // Every initList call, including each one from onActivityResult, starts another
        // GuestRegistrationTask thread.
        Thread thread = new Thread(new GuestRegistrationTask(this));
        thread.start();
    }

    final void loadAccounts() {

    	// Cleared first so repeated loads do not add duplicate rows.
    	adapter.clear();

        // ローカルホーム
    	if (app.preferences.showLocalHome) {
	    	// The local home row is built in memory with recordId 0 and serverUrl local; it never
	    	// comes from the database.
	    	BookRecord record = new BookRecord();
	    	record.recordId = 0;
	    	record.serverUrl = "local";
	    	record.viewName = getString(R.string.name_localHome);
	    	record.userName = "";
	    	record.userPassword = "";
	    	record.guestFlag = 0;
	    	record.subject = getString(R.string.msg_localHome_Subject);
	    	adapter.add(record);
    	}

    	Cursor accountCursor = database.queryAccounts(0);
        // moveToFirst returns false on an empty cursor, so with no stored accounts only the local
        // home entry appears, if enabled.
        for (boolean hasItem = accountCursor.moveToFirst(); hasItem; hasItem = accountCursor.moveToNext()) {
        	BookRecord record = new BookRecord();
        	record.recordId = accountCursor.getInt(accountCursor.getColumnIndex("_id"));
        	record.serverUrl = accountCursor.getString(accountCursor.getColumnIndex("serverURL"));
        	record.viewName = accountCursor.getString(accountCursor.getColumnIndex("viewName"));
        	record.userName = accountCursor.getString(accountCursor.getColumnIndex("userName"));
        	record.userPassword = accountCursor.getString(accountCursor.getColumnIndex("userPass"));
        	record.guestFlag = accountCursor.getInt(accountCursor.getColumnIndex("isGuest"));
        	record.subject = accountCursor.getString(accountCursor.getColumnIndex("subject"));
        	adapter.add(record);
        }
        accountCursor.close();

        // One change notification after all rows are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
    	// Back goes through closeAccounts so the section reset and the vertical close animation
    	// apply.
    	closeAccounts();
    }

    /**
     * A negative selectedAccountId means no shelf was chosen. The section is then reset to -1 in
     * memory and in preferences. The result is always RESULT_CANCELED.
     */
    final void closeAccounts() {
		if (adapter.selectedAccountId < 0) {
			app.serverSection = -1;
			app.preferences.saveInt("bookShelfServerSection", -1);
		}

	    setResult(RESULT_CANCELED);
	    finish();
	    overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit_v);
    }

    /**
     * As the top activity this starts the shelf itself. Otherwise it hands the section back to
     * the caller.
     */
    final void openBookShelf(int section) {

        if (getIntent().getBooleanExtra("isTopActivity", false)) {
    	  	// The section is selected on the app before the shelf activity starts, and this screen
    	  	// then finishes without animation.
    	  	app.selectServerSection(section);
            startActivity(new Intent(getApplicationContext(), BookShelfViewActivity.class));
            finish();
            overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
        } else {

            Intent intent = new Intent();
            // The section travels in the changeBookShelf extra while the result code stays
            // RESULT_CANCELED, so the caller must read the extra.
            intent.putExtra("changeBookShelf", section);
            setResult(RESULT_CANCELED, intent);
	        finish();
	        overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit_v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	// Any returning child activity rebuilds the adapter and reloads the list.
    	initList();
    }

    /**
     * Menu index 0 is delete and 1 is cancel. accountId is passed to AccountChoiceListener
     * unchanged.
     */
    final void showItemMenu(final int accountId, final String title) {
		final String[] strArrayMenuList = new String[] {
				getString(R.string.btn_delete), getString(R.string.btn_cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
		builder.setTitle(title);
		builder.setItems(strArrayMenuList, new AccountChoiceListener(this, accountId));

		builder.show();
    }

    final void deleteAccount(final int accountId) {

        // An earlier dialog still showing is dismissed before the field is replaced, so only one
        // spinner is on screen.
        if (progressDialog != null && progressDialog.isShowing())   {
        	progressDialog.dismiss();
        }
     	progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setMessage(getString(R.string.msg_please_wait));
        progressDialog.setIndeterminate(true);
     	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until other code dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        AccountLoadTask loadTask = new AccountLoadTask(this, accountId);
        // AccountLoadTask gets the id and runs off the UI thread.
        new Thread(loadTask).start();
    }

    final void showLoginDialog(String serverUrl, String userName, String password, int isGuest) {

  		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dlg_account, null);
		final EditText urlText = (EditText)textEntryView.findViewById(R.id.dialog_edittext1);
		final EditText userText = (EditText)textEntryView.findViewById(R.id.dialog_edittext2);
		final EditText passText = (EditText)textEntryView.findViewById(R.id.dialog_edittext3);
		final CheckBox guestCheck = (CheckBox)textEntryView.findViewById(R.id.checkBox1);
		final LinearLayout childFrame = (LinearLayout)textEntryView.findViewById(R.id.dialog_layoutChildFrame);
		
		urlText.setText(serverUrl);
		userText.setText(userName);
		passText.setText(password);
		// Guest flag 0 shows the credential frame and unchecks the box; any other value hides it
		// and checks it. LayoutVisibilityListener handles later toggles.
		if (isGuest == 0) {
			childFrame.setVisibility(View.VISIBLE);
			guestCheck.setChecked(false);
		} else {
			childFrame.setVisibility(View.GONE);
			guestCheck.setChecked(true);
		}
		guestCheck.setOnCheckedChangeListener(new LayoutVisibilityListener(this, childFrame));

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.name_account));
        alert.setView(textEntryView);
        // AccountSaveListener gets the widgets themselves rather than their text, so their
        // contents can be read when Login is pressed.
        alert.setPositiveButton(getString(R.string.btn_login), new AccountSaveListener(this, urlText, userText, passText, guestCheck));
        alert.setNegativeButton(getString(R.string.btn_cancel), new AccountNoopListener(this));
        alert.show();
    }

    final void registerAccount(String serverUrl, String userName, String password, int isGuest) {

        if (progressDialog != null && progressDialog.isShowing())   {
        	progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setMessage(getString(R.string.msg_Installing_content));
        progressDialog.setIndeterminate(true);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Unlike the delete spinner, this one can be cancelled by the user.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // LoginTask receives the same four values on a new thread.
        LoginTask loginTask = new LoginTask(this, serverUrl, userName, password, isGuest);
        Thread thread = new Thread(loginTask);
        thread.start();
    }    
}
