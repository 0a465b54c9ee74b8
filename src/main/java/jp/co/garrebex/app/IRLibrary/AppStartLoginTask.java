/*
 * Connects to a library on a worker thread at start-up, taking the server and credentials from an
 * intent link or from the edition setting, then picks a book to show. The result code rc is
 * negative on failure; otherwise it selects that server section. The message to the handler
 * carries rc, or -9 for a missing linked book, in what, and the book or null in obj. It is sent
 * after the progress dialog is dismissed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: AppStartLoginTask クラス</p>
 * <p>機能説明: ライブラリ認証、ライブラリ更新、記事取得処理を行う。</p>
 */
class AppStartLoginTask implements Runnable {
	
	private final Handler handler;
	final AppStartActivity activity;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param act
	 * @param handler
	 */
	AppStartLoginTask(AppStartActivity act, Handler handler) {
		activity = act;
		this.handler = handler;
	}
	
	/**
	 * <p>メインタスクメソッド</p>
	 * <p>起動元に応じて、各タイプの処理を行う。</p>
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Starts at 1; the two-library branch keeps this value when both connects succeed and the
		// locale language is Japanese.
		int rc = 1;
		int type = activity.app.preferences.edition;
		if (activity.intentLink != null) {
			// スキームからの起動
			int accountId = activity.database.findAccountId(activity.intentLink.server, activity.intentLink.user);
			// For a server and user already stored, the saved password replaces the one in the
			// link before connecting.
			if (accountId > 0) {
				// 既存のユーザー名の場合
				Cursor cursor = activity.database.queryAccounts(accountId);
				cursor.moveToFirst();
				activity.intentLink.password = cursor.getString(cursor.getColumnIndex("userPass"));
				cursor.close();
			}
			rc = activity.app.connectLibrary(activity.intentLink.server, activity.intentLink.user, activity.intentLink.password, activity.intentLink.guestFlag, activity.intentLink.showTitle);
		} else {
			if (type == 2010) {
				rc = activity.app.connectLibrary("http://books.example/shelf-a/", "GUEST", "", 1, false);

			} else if (type == 2020) {
				int result = activity.app.connectLibrary("http://books.example/ir-jp/", "GUEST", "", 1, false);
				if (result > 0) {
					result = activity.app.connectLibrary("http://books.example/ir-en/", "GUEST", "", 1, false);
				}
				// Example: when both connects return positive, locale en gives rc 2 and ja gives
				// rc 1. A non-positive first result skips the second connect and becomes rc.
				if (result > 0) {
					if (!activity.app.locale.getLanguage().equals("ja")) {
						// 言語に応じて切り替え
						rc = 2;
					}
				} else {
					rc = result;
				}

			} else if (type == 2030) {
				rc = activity.app.connectLibrary("http://catalog.example/catalog/ams/", "GUEST", "", 1, false);
			} else if (type == 2035) {
				rc = activity.app.connectLibrary("http://test.example/demo/catalog/ams/", "GUEST", "", 1, false);

			} else if (type == 2040) {
				rc = activity.app.connectLibrary("http://catalog.example/letter/ams/", "GUEST", "", 1, false);
			} else if (type == 2045) {
				rc = activity.app.connectLibrary("http://test.example/demo/letter/ams/", "GUEST", "", 1, false);
			} else if (type == 3000) {
				rc = activity.app.connectLibrary(activity.app.preferences.libraryUrl, activity.app.preferences.libraryUser, activity.app.decodePassword(activity.app.preferences.libraryPass), 0, false);
				
			} else if (type == 1020) {
				rc = activity.app.connectLibrary("http://school.example/", "GUEST", "", 1, false);

			} else if (type != 1000 && type != 1010) {
				rc = -1;

			} else {
				int section = activity.app.preferences.loadInt("bookShelfServerSection", -1);
				if (activity.uri != null) {
					// ブラウザからの利用時はセクション0を使う
					section = 0;
				}
				// Section defaults to -1 from preferences. Section 0 or -1 connects only when the
				// demo server is enabled; otherwise rc is 0 and no connect is made.
				if (section == 0 || section == -1) {
					if (activity.app.preferences.demoServerDisabled) {
						rc = 0;
					} else {
						rc = activity.app.connectServer(section);
					}
				} else {
					rc = activity.app.connectServer(section);
				}
			}
		}
		
		Message message = new Message();
		message.what = rc;
		if (rc >= 0) {
			activity.app.selectServerSection(rc);
			
			// 表示コンテンツの決定
			String targetBookId = "";
			BookItem book = null;
			// The cases are checked in order: a browser file on section 0, then a single-book app,
			// then a link with a positive code.
			if (rc == 0 && activity.uri != null) {
				// ブラウザからの利用
				if (activity.mimeType != null) {
					targetBookId = activity.app.importFile(activity.uri, activity.mimeType);
					book = activity.app.findBook(targetBookId);
				}
			} else if (activity.app.preferences.singleBookApp) {
				// シングルブックアプリ
				book = activity.app.findBook(activity.app.preferences.loadString("singleBookAppBookID", ""));
			} else if (rc > 0 && activity.intentLink != null) {
				// スキームからの起動
				targetBookId = activity.intentLink.fileName;
				// The id is the folder when useFolderRoot is set, else the file name, and it is
				// decrypted unless plainIdEnabled is set.
				if (activity.intentLink.useFolderRoot) {
					targetBookId = activity.intentLink.folder;
				}
				if (!activity.intentLink.plainIdEnabled) {
					targetBookId = activity.app.decryptString(targetBookId);
				}
				if (!targetBookId.equals("")) {
					book = activity.app.findBook(targetBookId);
					if (book != null) {
						// For a folder link, the item's seqId becomes folderId and obj is cleared
						// so the shelf opens; otherwise a positive link page overrides
						// lastReadPage.
						if (activity.intentLink.useFolderRoot) {
							activity.intentLink.folderId = book.seqId;   // BookIdを設定し直す
							book = null;
						} else if (activity.intentLink.pageNumber > 0) {
							book.lastReadPage = activity.intentLink.pageNumber;    // スキームからの指定優先
						}
					} else {
						message.what = -9;
					}
				}
			}
			
			message.obj = book;
		}
		
		activity.progressDialog.dismiss();
		handler.sendMessage(message);
	}
}
