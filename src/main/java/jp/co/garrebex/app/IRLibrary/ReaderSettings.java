/*
 * Builds the reader's configuration when the app starts. Built-in field defaults are first
 * adjusted by an edition switch. Then, if no accounts exist yet, the constructor writes a
 * first-run double-page choice into the private "prefConfig" file. Typed save and load helpers
 * read and write that same file for the rest of the app.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import java.io.Serializable;

import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

public class ReaderSettings implements Serializable {
	public boolean demoMode = false;
	public boolean loginRequired = false;
	public int viewMode = 1;
	public boolean showToolbar = false;
	public boolean useNightMode = false;
	public boolean freeAccess = false;

	public int bookType = 0;
	public int pageLayout = 1;

	public boolean allowZoom =  true;
	public boolean allowScroll = true;
	public boolean allowCurl = true;

	public int storeMode = 0;
	public int orientation = 1;
	public int themeStyle;
	public int edition;
	
	/**
	 * The server URLs stay empty unless an edition case sets them.
	 */
	public String openServerUrl = "";
	public boolean secureConnection = true;
	public String messageServerUrl = "";
	public String googleProjectNumber = "";

	/**
	 * These guest fields stay null in every edition except 3000.
	 */
	public String standrackUrl;
	public String guestUser;
	public String guestPassword;
	public String guestKey;

	public int animationType = 0;
	public int cacheMode = 0;
	public int skipDownload = 0;
	public boolean showLocalHome = true;
	public boolean fastDownload = false;
	public boolean singleBookApp = false;
	public int engineType = 0;
	public int dialogWidth = 0;
	public int dialogHeight = 0;
	public boolean defaultLinkVisible = true;
	public int viewTypeSetting = -1;
	public boolean demoServerDisabled = false;
	public String libraryUrl = "";
	public String libraryUser = "";
	public String libraryPass = "";
	
	public SharedPreferences preferences;

	public ReaderSettings(Context context){
		// The context must be the AppGlobal application object, or this cast throws
		// ClassCastException.
		AppGlobal appGlobal = (AppGlobal)context;
		preferences = context.getSharedPreferences("prefConfig", Context.MODE_PRIVATE);
		// Uses the Holo theme from API 14 onward, and Black on older devices.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			themeStyle = android.R.style.Theme_Holo;
		}else{
			themeStyle = android.R.style.Theme_Black;
		}
		
		// Because edition is fixed at 2020, the switch only sets freeAccess. The URLs stay empty,
		// and zoom, scroll and curl all stay allowed.
		edition = 2020;
		switch(edition){
		case 1000:
			demoMode = true;
			bookType = 1;
			pageLayout = 2;
			openServerUrl = "http://open.shelf-service.example/";
			messageServerUrl = "http://message.shelf-service.example/";
			storeMode = 1;
			break;
		case 1010:
			pageLayout = 2;
			openServerUrl = "http://open.book-host.example/";
			messageServerUrl = "http://message.book-host.example/";
			break;
		case 1020:
			openServerUrl = "http://open.book-host.example/";
			messageServerUrl = "http://message.book-host.example/";
			break;
		case 2010:
			openServerUrl = "";
			messageServerUrl = "http://message.book-host.example/";
			break;
		case 2020:
			freeAccess = true;
			break;
		case 2030:
			openServerUrl = "http://open.book-host.example/";
			messageServerUrl = "http://message.book-host.example/";
			freeAccess = true;
			allowZoom = false;
			allowScroll = true;
			allowCurl = false;
			break;
		case 2035:
			openServerUrl = "http://open.book-host.example/";
			messageServerUrl = "http://message.book-host.example/";
			freeAccess = true;
			allowZoom = false;
			allowScroll = true;
			allowCurl = false;
			break;
		case 3000: 
			bookType = 1;
			openServerUrl = "http://open.book-host.example/";
			messageServerUrl = "http://message.book-host.example/";
			storeMode = 1;
			loginRequired = true;
			freeAccess = true;
			secureConnection = false;
			standrackUrl = "http://rack.shelf-service.example/";
			guestUser = "guest@sample-user";
			guestPassword = "GUEST_PASSWORD_PLACEHOLDER";
			guestKey = "GUEST_KEY_PLACEHOLDER";
			break;
		// Editions with no case of their own, such as 2040 and 2045, get book type 0 and page
		// layout 1.
		default:
			bookType = 0;
			pageLayout = 1;
			break;
		}

		// Loaded after the switch, so no edition case can change this value.
		googleProjectNumber = context.getString(R.string.googleAPIProjectNumber);
		DatabaseHelper helper = new DatabaseHelper(context, appGlobal.databaseName);
		Cursor cursor = helper.queryAccounts(0);
		// Zero stored accounts is taken as a first run, and only then is doublePage written.
		int accountCount = cursor.getCount();
		// The cursor is closed as soon as the count has been read.
		cursor.close();
		if(accountCount == 0){
			// A density class below 2 gives single page, so class 1 stores false and class 2
			// stores true.
			if(appGlobal.screenDensityClass < 2){
				this.saveBoolean("doublePage", false);
			}else{
				this.saveBoolean("doublePage", true);
			}
			// These editions force double page, whatever the density.
			if(edition == 2030 || edition == 2035 || edition == 2040 || edition == 2045){
				this.saveBoolean("doublePage", true);
			}
		}
		// Runs after the switch, so editions 2040 and 2045 require login and free access even
		// though they took the default case.
		if(edition == 2040 || edition == 2045){
			loginRequired = true;
			freeAccess = true;
		}
		if(edition == 2020){
			freeAccess = true;
		}
		helper.close();
	}

	/**
	 * Each save opens its own editor and uses commit, which writes synchronously. The boolean
	 * result of commit is ignored.
	 */
	public void saveFloat(String key, float value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void saveInt(String key, int value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * The Long is unboxed, so a null value throws NullPointerException.
	 */
	public void saveLong(String key, Long value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Each load returns the default when the key is absent. A key stored with a different type
	 * throws ClassCastException.
	 */
	public float loadFloat(String key, float defaultValue) {
		return this.preferences.getFloat(key, defaultValue);
	}

	public int loadInt(String key, int defaultValue) {
		return this.preferences.getInt(key, defaultValue);
	}

	public Boolean loadBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * The default is also unboxed, so a null default throws.
	 */
	public Long loadLong(String key, Long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	/**
	 * Returns null when the key is absent and the default is null.
	 */
	public String loadString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
}
