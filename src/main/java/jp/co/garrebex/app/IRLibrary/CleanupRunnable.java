/*
 * Startup work that clears the cmaps folder and re-extracts cmaps.zip from assets. When edition is
 * 1000 it also replaces the bundled manual PDFs. It then dismisses the progress dialog and tells
 * the handler whether storage ran short.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;

import java.io.File;

// 起動処理（削除・展開）
class CleanupRunnable implements Runnable {
	final AppStartActivity ma;
	private final Handler handler;

	CleanupRunnable(final AppStartActivity ma, final Handler handler) {
		this.ma = ma;
		this.handler = handler;
	}

	@Override
	public void run() {
		File cmapsFolder = new File(ma.app.cmapsPath);
		File[] files = (cmapsFolder).listFiles();
		// Only plain files are deleted; subfolders are left in place.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
		int result = ma.app.extractZipFromAssets("cmaps.zip",
				ma.app.cmapsPath);
		// The manual step runs only if the cmaps extraction returned 0, and its own result then
		// replaces result.
		if (ma.app.preferences.edition == 1000 && result == 0) {
			// フォルダを作成しマニュアルファイルを削除＆展開
			File book = new File(ma.app.localHomePath);
			book.mkdir();
			book = new File(ma.app.localHomePath + "/StartupManual.pdf");
			book.delete();
			book = new File(ma.app.localHomePath + "/StandRackGate.pdf");
			book.delete();
			result = ma.app.extractZipFromAssets("StartupManual.zip",
					ma.app.localHomePath);
			if (result == 0) {
				// manualVersion is saved only after a successful manual extraction.
				ma.app.preferences.saveInt("manualVersion", 1201);
			}
		}
		ma.progressDialog.dismiss();

		// ストレージ容量チェック
		if (result == -2) {
			// A result of -2 from the last extraction sends message -1; any other result,
			// including other failures, sends 0.
			handler.sendEmptyMessage(-1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
