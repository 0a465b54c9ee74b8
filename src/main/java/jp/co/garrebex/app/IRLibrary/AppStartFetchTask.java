package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

/**
 * <p>クラス名: AppStartFetchTask クラス</p>
 * <p>機能説明: ネットワークから記事のダウンロードを実行する</p>
 */
class AppStartFetchTask implements Runnable {
	
	private final Handler handler;
	private final String url;
	final AppStartActivity activity;
	
	/**
	 * <p>コンストラクタ</p>
	 * @param activity
	 * @param url
	 * @param handler
	 */
	AppStartFetchTask(AppStartActivity activity, String url, Handler handler) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}
	
	/**
	 * <p>メインタスクメソッド</p>
	 * <p>ネットワークから記事のダウンロードを実行する</p>
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		Message message = new Message();
		String fileId = activity.app.downloadFromUrl(url, activity.progressDialog);
		message.obj = fileId;
		handler.sendMessage(message);
	}
}
