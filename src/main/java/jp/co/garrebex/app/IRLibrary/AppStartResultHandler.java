/*
 * Acts on the start-up message on the main thread, reading what as a result code and obj as a
 * BookItem. A non-negative code opens a non-folder book directly, starts a file download for a
 * browser link that has no MIME type, or opens the shelf screen and finishes. A negative code
 * shows a toast, a login dialog or the account screen.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * <p>クラス名: AppStartResultHandler クラス</p>
 * <p>機能説明: ネットワークより取得したコンテンツを表示する。</p>
 */
class AppStartResultHandler extends Handler {
	final AppStartActivity activity;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 */
	AppStartResultHandler(AppStartActivity activity) {
		this.activity = activity;
	}

	/**
	 * <p>Handlerのメッセージ応答メソッド</p>
	 * <p>受信メッセージに応じて、コンテンツの表示、エラーダイアログの表示を行う。</p>
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message message) {
		if(message.what >= 0) {
			// 処理成功
			BookItem openItem = (BookItem)message.obj;
			Intent intent;
			if (openItem != null && openItem.isFolder == 0) {
				// 直接表示
				activity.openItem(openItem);
			} else {
				if (activity.uri != null && activity.mimeType == null) {
					// ファイル単位のリンクで表示
					activity.downloadFile();
				} else {
					// 一覧表示
					intent = new Intent(activity.getApplicationContext(), BookShelfViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.app.shelfOpenedFromStart = true;
					// The tutorial extra is added only for code 0 while the stored
					// Tutorial_intLocal preference is still 0.
					if (message.what == 0 && activity.app.preferences.loadInt("Tutorial_intLocal", 0) == 0) {
						intent.putExtra("Tutorial_intLocal", 1);    // ライブラリでのチュートリアル
					}
					intent.putExtra("fromAnotherTask", activity.fromAnotherTask);
					// A link to the root folder is treated as folder "0" and adds no folder
					// extras. Any other folder becomes a temporary root and clears summaryId, as
					// folderMode also does.
					if (activity.intentLink != null) {
						// スキームからの起動
						if (activity.intentLink.folderId.equals(activity.app.rootFolderId)) {
							activity.intentLink.folderId = "0";    // ルートにする
						}
						if (!activity.intentLink.folderId.equals("0")) {
							// 指定のフォルダが一番上の階層になる
							intent.putExtra("currentFolderID", activity.intentLink.plainIdEnabled ? activity.intentLink.folder : activity.app.decryptString(activity.intentLink.folder));
							intent.putExtra("isTempRoot", true);
							activity.app.launchInfo.summaryId = "";
						}
						if (activity.intentLink.folderMode) {
							activity.app.launchInfo.summaryId = "";
						}
					}
					// Summary view is requested only when summaryId is still non-empty after the
					// link checks above.
					if (!activity.app.launchInfo.summaryId.equals("")) {
						// サマリー表示
						intent.putExtra("summaryView", true);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
                    // A server API version above the app's apiVersion adds an update toast; the
                    // activity still finishes.
                    if (activity.app.preferences.loadInt("serverAPIVersion", 0) > activity.app.apiVersion) {
                        activity.app.showToast(activity.getString(R.string.msg_update_thisApp));
                    }
					activity.finish();
				}
			}
		} else {
			// 処理失敗
			if (message.what == -9) {
				activity.app.showToast(activity.getString(R.string.msg_ThisContentDoesNotExist));
				activity.finish();
			} else if (activity.app.preferences.edition == 1000 || activity.app.preferences.edition == 1010) {
				if (activity.intentLink != null) {
					// スキームからの起動
					activity.showLoginDialog(activity.intentLink.server, activity.intentLink.user, activity.app.decryptString(activity.intentLink.password), activity.intentLink.guestFlag, activity.intentLink.showTitle);
				} else {
					// アカウント追加
					Intent intent = new Intent(activity.getApplicationContext(), AccountActivity.class);
					intent.putExtra("isTopActivity", true);
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
				}
			} else {
				// Other editions and codes show a download-failed toast and finish.
				activity.app.showToast(activity.getString(R.string.msg_Download_faled));
				activity.finish();
			}
		}
	}
}
