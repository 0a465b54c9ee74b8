/*
 * Builds and runs a settings screen whose rows depend on how it was started: the intent's
 * "bookItemBean" extra and "fromDocumentView" flag decide whether the general section, the
 * per-item name and page sections, and the default view section are built. buildPreferenceScreen
 * assembles every row once in onCreate, reading current values from app.preferences and attaching
 * one listener object per row, each constructed with this activity. The package-visible helpers
 * (applyBrightness, applyRotationLock, checkName, checkBookName and the two dialog methods) are
 * reachable from those listeners. Edited state is held in bookItem, bookItemChanged and homePath,
 * and saveAndFinish, called from onBackPressed, persists it and reports it in the result intent
 * before closing.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class SettingActivity extends PreferenceActivity {

	/**
	 * Application object cast to AppGlobal; it supplies the preference store, locale, home path,
	 * server section and database name read throughout this class.
	 */
	AppGlobal app;
	
	/**
	 * Read once from the intent, default false; it turns on fullscreen handling and changes which
	 * sections buildPreferenceScreen adds.
	 */
	boolean fromDocumentView;
	/**
	 * Null when the activity is opened without an item, which selects the general settings layout;
	 * onActivityResult may replace it with an edited copy.
	 */
	BookItem bookItem;
	/**
	 * Set only by onActivityResult on request 1000 with RESULT_OK; when true, saveAndFinish writes
	 * the item to the database and skips the home path check entirely.
	 */
	boolean bookItemChanged = false;
	
	/**
	 * Working copy of the home folder path, compared with app.localHomePath on exit; it starts
	 * equal to it, so nothing is saved unless it is reassigned while the screen is open.
	 */
	String 	homePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (AppGlobal)getApplication();
		// The theme is set before super.onCreate so the window and its views are created with it.
		this.setTheme(app.preferences.themeStyle);
		
		// requestWindowFeature must run before any content is added, so it comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		super.onCreate(savedInstanceState);
   		
		// getSerializableExtra returns null when the extra is absent, which leaves bookItem null
		// and produces the general settings screen.
		bookItem = (BookItem)getIntent().getSerializableExtra("bookItemBean");
		fromDocumentView = getIntent().getBooleanExtra("fromDocumentView", false);
   		// The stored app locale is re-applied when the system default differs, before any string
   		// resources are read below.
   		if(!app.locale.equals(Locale.getDefault())){
   			app.setLocale(app.locale);
   		}
		// Fullscreen is set here only for the document view case; onResume recomputes the flag
		// using the StatusbarVisible preference as well.
		if(fromDocumentView){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// A custom layout for a PreferenceActivity must hold a ListView with id android:id/list;
		// this one also supplies titleLabel and button_back used below.
		setContentView(R.layout.sb_setting);
		
		// homePath must be filled before the screen is built and before saveAndFinish can compare
		// it.
		homePath = app.localHomePath;
		// buildPreferenceScreen reads bookItem, fromDocumentView and homePath state, so the extras
		// above must already be loaded.
		this.setPreferenceScreen(buildPreferenceScreen());
		
		// With an item present the header shows the per-item title instead of the layout's default
		// text.
		if(bookItem != null){
			TextView tv = (TextView)this.findViewById(R.id.titleLabel);
			tv.setText(R.string.name_setting_item);
		}
		Button backButton = (Button)this.findViewById(R.id.button_back);
		// The back button gets its own listener object, which receives this activity.
		backButton.setOnClickListener(new SettingActivityClickListener(this));
	}
	
	/**
	 * Has two exclusive branches: if the item was changed it is upserted and returned; otherwise a
	 * changed home path is saved and flagged. So when both changed, only the item is persisted.
	 * Example: after onActivityResult sets bookItemChanged, a new homePath is ignored.
	 */
	final void saveAndFinish(){
		Intent intent = new Intent();
		if(bookItemChanged){
			// The database helper is opened for this one upsert and closed right after.
			DatabaseHelper db = new DatabaseHelper(getApplicationContext(), app.databaseName);
			db.upsertFileInfo(bookItem);
			db.close();
			intent.putExtra("bookItemBean", bookItem);
		}else{
			// Only a differing path is written, so returning without edits leaves the stored value
			// and the intent extras untouched.
			if(!homePath.equals(app.localHomePath)){
				app.preferences.saveString("localHomePath", homePath);
				app.localHomePath = homePath;
				intent.putExtra("changeLocalHomeSetting", true);
			}
		}
		
		// The result code is RESULT_CANCELED on both branches, so the caller must inspect the
		// extras ("bookItemBean" or "changeLocalHomeSetting") rather than the code to see what
		// changed.
		this.setResult(RESULT_CANCELED, intent);
		finish();
		// overridePendingTransition is called right after finish so the closing uses these
		// animations instead of the default.
		this.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with RESULT_OK is handled; data is then read without a null check
		// and its item replaces bookItem, marking it for saving on exit.
		if(requestCode == 1000 && resultCode == RESULT_OK){
			bookItem = (BookItem)data.getSerializableExtra("bookItemBean");
			bookItemChanged = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through saveAndFinish instead of the default finish, so the result intent
		// is set and pending changes are written.
		saveAndFinish();
	}
	
	@Override
	protected void onPause() {
		// The screen policy is switched off before super.onPause, mirroring onResume, which
		// switches it on after super.onResume.
		app.applyScreenPolicy(this, false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		app.applyScreenPolicy(this, true);
		// The saved orientation is re-applied on every resume. The default,
		// SCREEN_ORIENTATION_UNSPECIFIED, leaves rotation free.
		this.setRequestedOrientation(app.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		// Fullscreen is kept only when the status bar is hidden by preference and the screen was
		// opened from the document view; e.g. StatusbarVisible true, or opened from the bookshelf,
		// clears the flag.
		if(!app.preferences.loadBoolean("StatusbarVisible", false) && fromDocumentView){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	/**
	 * Package-visible and never assigned by this class's own methods.
	 */
	String firstPasswordEntry;
	
	/**
	 * Shows a warning before changing the home folder, titled with the clicked row's title; OK
	 * hands the activity and the row to a DirectoryPickerClickListener, Cancel to a
	 * SettingNoopListener. show returns at once; the choice is handled later by those listeners.
	 */
	void showHomePathWarning(final Preference pref){
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(pref.getTitle().toString());
		builder.setMessage(R.string.msg_Warning_changeLocalHome);
		builder.setIcon(R.drawable.ico_warning);
		builder.setPositiveButton(R.string.btn_ok, new DirectoryPickerClickListener(SettingActivity.this, SettingActivity.this, pref));
		builder.setNegativeButton(R.string.btn_cancel, new SettingNoopListener(SettingActivity.this));
		builder.show();
	}
	
	/**
	 * Builds a password prompt whose message depends on ofConfirm: false asks for a password, true
	 * asks to confirm it. The same EditText is given to the OK listener so it can read the typed
	 * text, together with ofConfirm and the row.
	 */
	void showAppLockDialog(final Preference pref, final boolean ofConfirm){
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		final EditText text = new EditText(SettingActivity.this);
		builder.setTitle(getString(R.string.name_appLock));
		if(ofConfirm){
			builder.setMessage(getString(R.string.msg_confirmPassword));
		}else{
			builder.setMessage(getString(R.string.msg_inputPassword));
		}
		builder.setView(text);
		// Not cancelable, so back or an outside touch cannot dismiss it; only the two buttons
		// close it.
		builder.setCancelable(false);
		// The password variation masks the typed characters.
		text.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		builder.setNegativeButton(getString(R.string.btn_cancel), new PasswordDialogCancelListener(SettingActivity.this, pref));
		builder.setPositiveButton(getString(R.string.btn_ok), new PasswordDialogOkListener(SettingActivity.this, ofConfirm, text, pref));
		builder.show();
	}
	//-- Preference操作 --//
	/**
	 * 明るさの変更を反映する
	 * @param pref
	 * @param newValue
	 */
	void applyBrightness(final SeekBarPreference pref, Object newValue){
		// Both the "use device brightness" checkbox state and the slider value are saved before
		// app.applyBrightness runs; newValue must be an Integer, as the cast requires.
		app.preferences.saveBoolean("brightnessUseDevice", pref.checked);
		app.preferences.saveInt("brightness", (Integer) newValue);
		app.applyBrightness(this);
	}
	
	/**
	 * 画面回転ロックを反映する 
	 * @param lock true:ロックする
	 */
	void applyRotationLock(final boolean lock){
		// Unlocking stores SCREEN_ORIENTATION_UNSPECIFIED. Locking stores the orientation the screen has now,
		// and onResume re-applies it.
		int ori = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if(lock){
			ori = app.getScreenOrientation(this);
		}
		// The orientation takes effect at once on this screen; the saved value is what onResume
		// re-applies later.
		this.setRequestedOrientation(ori);
		app.preferences.saveInt("CurrentOrientation", ori);
		// RotationLock is stored separately because it is what the rotation switch reads for its
		// checked state when the screen is rebuilt.
		app.preferences.saveBoolean("RotationLock", lock);
	}
	
	/**
	 * 新しい名前の妥当性を検査する.
	 * @param newName 新しい名前. nullの場合は""として処理
	 * @param nullable 空文字列を許容するかどうかを指定します。
	 * @return nameが妥当な文字列の場合true
	 */
	boolean checkName(String newName, boolean nullable){
		// Null is treated as an empty string and the value is trimmed, so a name of only spaces
		// counts as empty. Example: ("  ", false) shows the error toast and returns false; ("  ",
		// true) returns true. The trimmed string is not handed back to the caller.
		if(newName == null){
			newName = "";
		}
		newName = newName.trim();
		if(!nullable && newName.equals("")){
			app.showToast(getString(R.string.msg_setting_name_err));
			return false;
		}
		return true;
	}
	/**
	 * 新しい名前の妥当性を検査し、異常な場合エラーメッセージを表示する.
	 * @param curBook 本ファイル
	 * @param newName 新しい名前
	 * @return nameが妥当な場合true
	 */
	boolean checkBookName(final BookItem curBook, final String newName){
		// The actual validation is done by app.validateBookName with the current item; this method
		// only adds the same error toast used by checkName.
		if(!app.validateBookName(curBook, newName)){
			app.showToast(getString(R.string.msg_setting_name_err));
			return false;
		}
		return true;
	}
	/**
	 * Preference画面を構築します。
	 */
	private PreferenceScreen buildPreferenceScreen(){
    	// Builds up to three top-level sections in order: general, per-item (name and page), and
    	// default view; only PreferenceCategory objects are added to common, which the casts to
    	// PreferenceCategory below rely on.
    	PreferenceManager pm = getPreferenceManager();
    	PreferenceScreen common = pm.createPreferenceScreen(SettingActivity.this);
    	
    	// A disabled, blank row appended to the last existing category before a new section
    	// starts, used as a spacer between sections.
    	final Preference prefDummy = new Preference(this);
    	prefDummy.setTitle("");
    	prefDummy.setSummary("");
    	prefDummy.setEnabled(false);
    	//////////////////////////////////////////////////
    	// 全般
    	if(fromDocumentView || (!fromDocumentView && bookItem == null)){
        	PreferenceCategory general = new PreferenceCategory(this);
        	general.setTitle(R.string.name_setting_general);
        	common.addPreference(general);
        	
        	//////////////////////////////////////////////
        	// 明るさ
        	final SeekBarPreference brightnessPref = new SeekBarPreference(SettingActivity.this, null);
        	brightnessPref.setTitle(R.string.name_setting_brightness);
        	brightnessPref.setSummary(R.string.msg_setting_brightness);
        	brightnessPref.max = 100;
        	brightnessPref.min = 0;
        	brightnessPref.leftUnits = "";
        	brightnessPref.rightUnits = " %";
        	brightnessPref.step = 1;
        	brightnessPref.checkBoxLabel = getString(R.string.msg_setting_brightnessUseDevice);
        	brightnessPref.checked = app.preferences.loadBoolean("brightnessUseDevice", true);
        	brightnessPref.setDefaultValue(app.preferences.loadInt("brightness", 100));
        	general.addPreference(brightnessPref);
        	brightnessPref.setOnPreferenceChangeListener(new PreferenceUpdateListener(SettingActivity.this));

        	//////////////////////////////////////////////
        	// バックグランドカラー
        	ListPreference backgroundColorPref = new ListPreference(SettingActivity.this);
        	backgroundColorPref.setTitle(R.string.name_setting_bgColor);
        	backgroundColorPref.setDialogTitle(backgroundColorPref.getTitle());
        	// Labels and values are parallel arrays: each value is the Color int written as a
        	// decimal string, at the same index as its label.
        	CharSequence[] backgroundColorEntries = {
        			getString(R.string.name_setting_c_black),
        			getString(R.string.name_setting_c_darkGray),
        			getString(R.string.name_setting_c_Gray),
        			getString(R.string.name_setting_c_lightGray),
        			getString(R.string.name_setting_c_white)
        	};
        	CharSequence[] backgroundColorValues = {
        			String.valueOf(Color.BLACK),
        			String.valueOf(Color.DKGRAY),
        			String.valueOf(Color.GRAY),
        			String.valueOf(Color.LTGRAY),
        			String.valueOf(Color.WHITE)
        	};
        	backgroundColorPref.setEntries(backgroundColorEntries);
        	backgroundColorPref.setEntryValues(backgroundColorValues);
        	// Maps the stored color to a list index, default gray (2). Any stored color not in the
        	// five choices also lands on index 2; e.g. stored WHITE gives 4 and the summary shows
        	// the white label.
        	int currentBgColor = app.preferences.loadInt("backGroundColor", Color.GRAY);
        	int cIndex = 2;
        	if(currentBgColor == Color.BLACK) 	cIndex = 0;
        	if(currentBgColor == Color.DKGRAY) 	cIndex = 1;
        	if(currentBgColor == Color.LTGRAY)	cIndex = 3;
        	if(currentBgColor == Color.WHITE)	cIndex = 4;
        	backgroundColorPref.setSummary(backgroundColorEntries[cIndex]);
        	backgroundColorPref.setValueIndex(cIndex);
        	general.addPreference(backgroundColorPref);
        	// The listener receives the label array along with the activity.
        	backgroundColorPref.setOnPreferenceChangeListener(new BackgroundColorChangeListener(SettingActivity.this, backgroundColorEntries));
        	
        	//////////////////////////////////////////////
        	// アプリ起動時ロック
        	Preference appLockPref = null;
        	// SwitchPreference exists only from API level 14, so older systems get a
        	// CheckBoxPreference; the same choice is repeated for each toggle below.
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		appLockPref = new CheckBoxPreference(SettingActivity.this);
        		((CheckBoxPreference)appLockPref).setChecked(app.preferences.loadBoolean("appStartLock", false));
        	}else{
        		appLockPref = new SwitchPreference(SettingActivity.this);
        		((SwitchPreference)appLockPref).setChecked(app.preferences.loadBoolean("appStartLock", false));
        	}
        	appLockPref.setTitle(R.string.name_appLock);
        	appLockPref.setSummary(R.string.msg_setting_appLock);
        	general.addPreference(appLockPref);
        	// The app lock toggle defaults to off when appStartLock is unset.
        	appLockPref.setOnPreferenceChangeListener(new AppStartLockChangeListener(SettingActivity.this));

        	//////////////////////////////////////////////
        	// 画面回転ロック
        	Preference rotationLockPref = null;
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		rotationLockPref = new CheckBoxPreference(SettingActivity.this);
        		((CheckBoxPreference)rotationLockPref).setChecked(app.preferences.loadBoolean("RotationLock", false));
        	}else{
        		rotationLockPref = new SwitchPreference(SettingActivity.this);
        		((SwitchPreference)rotationLockPref).setChecked(app.preferences.loadBoolean("RotationLock", false));
        	}
        	rotationLockPref.setTitle(R.string.name_setting_rotationLock);
        	rotationLockPref.setSummary(R.string.msg_setting_rotationLock);
        	general.addPreference(rotationLockPref);
        	// Rotation lock defaults to off; the listener receives the activity, which exposes
        	// applyRotationLock.
        	rotationLockPref.setOnPreferenceChangeListener(new PreferenceBooleanListener(SettingActivity.this));

        	/////////////////////////////////////////////
        	// ステータスバーの表示
        	Preference statusbarVisible = null;
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		statusbarVisible = new CheckBoxPreference(SettingActivity.this);
        		((CheckBoxPreference)statusbarVisible).setChecked(app.preferences.loadBoolean("StatusbarVisible", false));
        	}else{
        		statusbarVisible = new SwitchPreference(SettingActivity.this);
        		((SwitchPreference)statusbarVisible).setChecked(app.preferences.loadBoolean("StatusbarVisible", false));
        	}
        	statusbarVisible.setTitle(R.string.name_setting_statusbarVisible);
        	statusbarVisible.setSummary(R.string.msg_setting_statusbarVisible);
        	general.addPreference(statusbarVisible);
        	// SettingActivity.this and this are the same object here, so the listener receives the
        	// activity twice.
        	statusbarVisible.setOnPreferenceChangeListener(new StatusBarVisibleChangeListener(SettingActivity.this, this));
        	
        	//////////////////////////////////////////////
        	// インデックスマップの表示
        	Preference indexMapView = null;
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		indexMapView = new CheckBoxPreference(SettingActivity.this);
        		((CheckBoxPreference)indexMapView).setChecked(app.preferences.loadBoolean("enableIndexMapView", true));
        	}else{
        		indexMapView = new SwitchPreference(SettingActivity.this);
        		((SwitchPreference)indexMapView).setChecked(app.preferences.loadBoolean("enableIndexMapView", true));
        	}
        	indexMapView.setTitle(R.string.name_setting_enableIndexMapView);
        	indexMapView.setSummary(R.string.msg_setting_enableIndexMapView);
        	general.addPreference(indexMapView);
        	// The index map toggle defaults to on when enableIndexMapView is unset.
        	indexMapView.setOnPreferenceChangeListener(new IndexMapViewChangeListener(SettingActivity.this));
        	
        	//////////////////////////////////////////////
        	// リンクボタンの表示
        	Preference linkView = null;
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		linkView = new CheckBoxPreference(SettingActivity.this);
        		((CheckBoxPreference)linkView).setChecked(app.preferences.loadBoolean("visibleLinkButton", app.preferences.defaultLinkVisible));
        	}else{
        		linkView = new SwitchPreference(SettingActivity.this);
        		((SwitchPreference)linkView).setChecked(app.preferences.loadBoolean("visibleLinkButton", app.preferences.defaultLinkVisible));
        	}
        	linkView.setTitle(R.string.name_setting_visibleLinkButton);
        	linkView.setSummary(R.string.msg_setting_visibleLinkButton);
        	general.addPreference(linkView);
        	linkView.setOnPreferenceChangeListener(new VisibleLinkButtonChangeListener(SettingActivity.this));
        	
        	// ホームフォルダ
        	if(!fromDocumentView && bookItem == null){
	        	if(app.serverSection == 0){
	        		Preference localHomeFolder = new Preference(SettingActivity.this);
	        		localHomeFolder.setTitle(R.string.name_homeFolder);
	        		localHomeFolder.setSummary(app.localHomePath);
	        		general.addPreference(localHomeFolder);
	        		localHomeFolder.setOnPreferenceClickListener(new PreferenceClickListener(SettingActivity.this));
	        		// With external storage not mounted the row is still shown but cannot be
	        		// clicked.
	        		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	        			localHomeFolder.setEnabled(false);
	        		}
	        	}
        	}
    	}
    	////////////////////////////////////////////////////
    	// ファイル/フォルダごとの設定
    	if(bookItem != null){
    		// Adds the spacer only if a general section was built; the cast holds because common
    		// contains only categories.
    		if(common.getPreferenceCount() > 0){
    			PreferenceCategory c = (PreferenceCategory)common.getPreference(common.getPreferenceCount() -1);
    			c.addPreference(prefDummy);
    		}
    		//-----------------------------------------------
    		// パラメータ設定
        	PreferenceCategory categoryParamSetting = new PreferenceCategory(SettingActivity.this);
        	categoryParamSetting.setTitle(R.string.name_info_item);
        	common.addPreference(categoryParamSetting);
    		/////////////////////////////////////////////////
    		// 本の場合
        	if(bookItem.isFolder == 0){
        		/////////////////////////
        		// 表示名
	        	EditTextPreference viewName = new EditTextPreference(SettingActivity.this);
	        	viewName.setDialogTitle(R.string.name_viewName);
	        	viewName.setTitle(R.string.name_viewName);
	        	// Both the editor text and the summary start as the display name.
	        	viewName.setText(bookItem.viewName);
	        	viewName.setSummary(bookItem.viewName);
	        	viewName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
	        	viewName.getEditText().setSelectAllOnFocus(true);
	        	// When isLocal is 0 the display name is shown but cannot be edited, and the
	        	// registered-name row below is left out.
	        	if(bookItem.isLocal == 0){
	        		viewName.setEnabled(false);
	        	}
	        	categoryParamSetting.addPreference(viewName);
	        	viewName.setOnPreferenceChangeListener(new TextPreferenceChangeListener(SettingActivity.this));
	        	// 登録名
	        	if(bookItem.isLocal != 0){
	            	EditTextPreference systemName = new EditTextPreference(SettingActivity.this);
	            	systemName.setDialogTitle(R.string.name_systemName);
	            	systemName.setTitle(R.string.name_systemName);
	            	// The editor holds the file name without its extension while the summary adds
	            	// it; e.g. fileName "vol1" and extension "zip" show "vol1.zip" but edit
	            	// "vol1".
	            	systemName.setText(bookItem.fileName);
	            	systemName.setSummary(bookItem.fileName + "." + bookItem.extension);
	            	systemName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
	            	systemName.getEditText().setSelectAllOnFocus(true);
	            	// Not persisted by the preference framework, so the value only reaches the
	            	// item through its change listener.
	            	systemName.setPersistent(false);
	            	// The registered name is visible but locked when opened from the document
	            	// view.
	            	if(fromDocumentView){
	            		systemName.setEnabled(false);
	            	}
	            	categoryParamSetting.addPreference(systemName);
	            	systemName.setOnPreferenceChangeListener(new DottedPreferenceChangeListener(SettingActivity.this));
	        	}
        	}else{
        		/////////////////////////
        		// フォルダの場合
	        	EditTextPreference description = new EditTextPreference(SettingActivity.this);
	        	description.setDialogTitle(R.string.name_folderName);
	        	description.setTitle(R.string.name_folderName);
	        	description.setText(bookItem.viewName);
	        	description.setSummary(bookItem.viewName);
	        	description.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
	        	description.getEditText().setSelectAllOnFocus(true);
	        	if(bookItem.isLocal == 0){
	        		description.setEnabled(false);
	        	}
	        	categoryParamSetting.addPreference(description);
	        	description.setOnPreferenceChangeListener(new DescriptionPreferenceChangeListener(SettingActivity.this));
        	}
        	//-----------------------------------------------
        	// ページ設定(本の場合のみ)
        	if(bookItem != null && bookItem.isFolder == 0){
        		// Spacer after the item section, added to the last category before the page
        		// section starts.
        		if(common.getPreferenceCount() > 0){
        			PreferenceCategory c = (PreferenceCategory)common.getPreference(common.getPreferenceCount() -1);
        			c.addPreference(prefDummy);
        		}
	        	PreferenceCategory categoryPageSetting = new PreferenceCategory(SettingActivity.this);
	        	categoryPageSetting.setTitle(R.string.name_paperSetting);
	        	common.addPreference(categoryPageSetting);
	        	// The cover setting is offered only when isLocal is not 0. Trimming is offered
	        	// for every book.
	        	if(bookItem.isLocal != 0){
	        		Preference coverSetting = new Preference(SettingActivity.this);
	        		coverSetting.setTitle(R.string.name_coverSetting);
	        		coverSetting.setSummary(R.string.msg_setting_coverSetting);
	        		categoryPageSetting.addPreference(coverSetting);
	        		coverSetting.setOnPreferenceClickListener(new OpenMarginSettingClickListener(SettingActivity.this));
	        	}
	        	// Trimming is offered for every book, with a listener of its own.
	        	Preference openTrimingSetting = new Preference(SettingActivity.this);
	        	openTrimingSetting.setTitle(R.string.name_TrimingSetting);
	        	openTrimingSetting.setSummary(R.string.msg_setting_TrimingSetting);
	        	categoryPageSetting.addPreference(openTrimingSetting);
	        	openTrimingSetting.setOnPreferenceClickListener(new MarginSettingOpenListener(SettingActivity.this));
        	}
    	}
    	//////////////////////////////////////////////////
    	// ビュー動作設定
    	if(!fromDocumentView && bookItem == null && app.preferences.viewMode == 1){
    		if(common.getPreferenceCount() > 0){
    			PreferenceCategory c = (PreferenceCategory)common.getPreference(common.getPreferenceCount() -1);
    			// Spacer after the general section.
    			c.addPreference(prefDummy);
    		}
        	////////////////////////////////////////////////////
        	// デフォルトの動作設定
        	PreferenceCategory categoryTextView = new PreferenceCategory(SettingActivity.this);
        	categoryTextView.setTitle(R.string.name_setting_defaultView);
        	common.addPreference(categoryTextView);

    		////////////////////////////////////////////////////
        	// 読み進める方向
        	ListPreference lpLayoutDirection = new ListPreference(SettingActivity.this);
        	lpLayoutDirection.setTitle(R.string.name_setting_direction);
        	lpLayoutDirection.setDialogTitle(lpLayoutDirection.getTitle());
        	CharSequence[] directions = {
        			getText(R.string.name_setting_LtoR),
        			getText(R.string.name_setting_RtoL),
        	};
        	CharSequence[] directionValues = {
        			"0", 
        			"1", 
        	};
        	lpLayoutDirection.setEntries(directions);
        	lpLayoutDirection.setEntryValues(directionValues);
        	// The stored int is used directly as the array index, so it must be 0 (left to right)
        	// or 1 (right to left) to address directions.
        	int index = app.preferences.loadInt("readDirection", 0);
        	lpLayoutDirection.setSummary(directions[index]);
        	lpLayoutDirection.setValueIndex(index);
        	categoryTextView.addPreference(lpLayoutDirection);
        	lpLayoutDirection.setOnPreferenceChangeListener(new ReadDirectionChangeListener(SettingActivity.this, directions));
        	
        	////////////////////////////////////////////////////
        	// 本文の余白：
        	ListPreference lpMargin = new ListPreference(SettingActivity.this);
        	lpMargin.setTitle(R.string.name_setting_pageMargin);
        	lpMargin.setDialogTitle(lpMargin.getTitle());
        	CharSequence[] margins = {
        			getText(R.string.name_setting_wideMargin),
        			getText(R.string.name_setting_narrowMargin),
        			getText(R.string.name_setting_nonMargin),
        	};
        	CharSequence[] marginValues = {
        			"0", 
        			"1", 
        			"2", 
        	};
        	lpMargin.setEntries(margins);
        	lpMargin.setEntryValues(marginValues);
        	// Stored margin floats map to indexes by exact comparison: 4.0 gives narrow (1), 0.0
        	// gives none (2), and 40.0 or any other value gives wide (0).
        	index = 0;
        	if(app.preferences.loadFloat("docMargin", 40.0f) == 4.0f){
        		index = 1;
        	}
        	if(app.preferences.loadFloat("docMargin", 40.0f) == 0.0f){
        		index = 2;
        	}
        	lpMargin.setSummary(margins[index]);
        	lpMargin.setValueIndex(index);
        	categoryTextView.addPreference(lpMargin);
        	lpMargin.setOnPreferenceChangeListener(new DocMarginChangeListener(SettingActivity.this, margins));
        	
        	////////////////////////////////////////////////////
        	// 2ページ分の表示をするかどうか
        	ListPreference lpPaging = new ListPreference(SettingActivity.this);
        	lpPaging.setTitle(R.string.name_setting_doublePage);
        	lpPaging.setDialogTitle(lpPaging.getTitle());
        	CharSequence[] paging = {
        			getText(R.string.name_setting_dp_enable),
        			getText(R.string.name_setting_dp_disable),
        	};
        	CharSequence[] pagingValues = {
        			"0", 
        			"1", 
        	};
        	lpPaging.setEntries(paging);
        	lpPaging.setEntryValues(pagingValues);
        	// doublePage true, the default, selects enabled (0); false selects disabled (1).
        	index = 0;
        	if(!app.preferences.loadBoolean("doublePage", true)){
        		index = 1;
        	}
        	lpPaging.setSummary(paging[index]);
        	lpPaging.setValueIndex(index);
        	categoryTextView.addPreference(lpPaging);
        	lpPaging.setOnPreferenceChangeListener(new DoublePageChangeListener(SettingActivity.this, paging));
        	
        	////////////////////////////////////////////////////
        	// 表紙の有無を設定するかどうか
        	ListPreference lpExistenceCover = new ListPreference(SettingActivity.this);
        	lpExistenceCover.setTitle(R.string.name_setting_existenceCover);
        	lpExistenceCover.setDialogTitle(lpExistenceCover.getTitle());
        	CharSequence[] exCover = {
        			getText(R.string.name_setting_haveCover), 
        			getText(R.string.name_setting_nonCover), 
        	};
        	CharSequence[] exCoverValues = {
        			"0", 
        			"1", 
        	};
        	lpExistenceCover.setEntries(exCover);
        	lpExistenceCover.setEntryValues(exCoverValues);
        	index = 0;
        	// firstIsCover true, the default, selects "has cover" (0); false selects "no cover"
        	// (1).
        	if(!app.preferences.loadBoolean("firstIsCover", true)){
        		index = 1;
        	}
        	lpExistenceCover.setSummary(exCover[index]);
        	lpExistenceCover.setValueIndex(index);
        	categoryTextView.addPreference(lpExistenceCover);
        	lpExistenceCover.setOnPreferenceChangeListener(new FirstIsCoverChangeListener(SettingActivity.this, exCover));
        	
        	////////////////////////////////////////////////////
        	// カールを使用するか、スライドモードにするかどうか
        	ListPreference lpCurlMode = new ListPreference(SettingActivity.this);
        	lpCurlMode.setTitle(R.string.name_setting_curlMode);
        	lpCurlMode.setDialogTitle(lpCurlMode.getTitle());
        	CharSequence[] curl = {
        			getText(R.string.name_setting_curl), 
        			getText(R.string.name_setting_slide), 
        	};
        	CharSequence[] curlValues = {
        			"0", 
        			"1", 
        	};
        	lpCurlMode.setEntries(curl);
        	lpCurlMode.setEntryValues(curlValues);
        	index = 0;
        	// curlMode true, the default, selects curl (0); false selects slide (1).
        	if(!app.preferences.loadBoolean("curlMode", true)){
        		index = 1;
        	}
        	lpCurlMode.setSummary(curl[index]);
        	lpCurlMode.setValueIndex(index);
        	categoryTextView.addPreference(lpCurlMode);
        	lpCurlMode.setOnPreferenceChangeListener(new CurlModeChangeListener(SettingActivity.this, curl));
        	

        	/////////////////////////////////////////////
        	// ページのスクロールモード
        	ListPreference lpFreeScroll = new ListPreference(SettingActivity.this);
        	lpFreeScroll.setTitle(R.string.name_setting_pageScroll);
        	lpFreeScroll.setDialogTitle(lpFreeScroll.getTitle());
        	CharSequence[] freeScroll = {
        			getText(R.string.name_setting_pageUnit),
        			getText(R.string.name_setting_freeScroll),
        	};
        	CharSequence[] freeScrollValues = {
        			"0", 
        			"1", 
        	};
        	lpFreeScroll.setEntries(freeScroll);
        	lpFreeScroll.setEntryValues(freeScrollValues);
        	index = 0;
        	// The mapping here runs the other way: freeScroll false, the default, selects page
        	// units (0), and true selects free scroll (1).
        	if(app.preferences.loadBoolean("freeScroll", false)){
        		index = 1;
        	}
        	lpFreeScroll.setSummary(freeScroll[index]);
        	lpFreeScroll.setValueIndex(index);
        	categoryTextView.addPreference(lpFreeScroll);
        	lpFreeScroll.setOnPreferenceChangeListener(new FreeScrollChangeListener(SettingActivity.this, freeScroll));
    	}
    	// The screen is built once per onCreate; listeners, not a rebuild, update rows after this.
    	return common;
	}
}
