/*
 * Lets the user pick files from a Dropbox listing and copies each checked one into the folder
 * named by the starting intent. onCreate builds that folder path, signs in and fills a
 * multiple-choice list with the paths from listFiles, so list row i is files.get(i). The import
 * button's onClick walks those positions and streams each checked file through copy. An
 * IOException stops the import with a toast and keeps the activity open; otherwise it finishes
 * with RESULT_OK.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import dropbox.Dropbox;

/**
 * Dropbox import, started by the shelf (request 8000, extra "bookShelfPath", the shown local folder
 * under localHomePath): lists the files of the user's Dropbox and copies the checked ones into that
 * folder, then finishes with RESULT_OK.
 */
public class DropboxActivity extends ListActivity implements View.OnClickListener {

	private String bookShelfPath;
	private Dropbox dropbox;
	private List<String> files;

	public void onCreate(Bundle savedInstanceState) {
		AppGlobal app = (AppGlobal)getApplication();
		// The theme is set before super.onCreate so that the views created afterwards use it.
		setTheme(app.preferences.themeStyle);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropbox);

		bookShelfPath = app.localHomePath + getIntent().getStringExtra("bookShelfPath");
		dropbox = Dropbox.signIn();
		files = dropbox.listFiles();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, files));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.dropboxImportButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		try {
			for (int i = 0; i < files.size(); i++) {
				// Positions that were never checked read as false.
				if (checked.get(i)) {
					String path = files.get(i);
					// The file keeps only the part after the last '/', so "/comics/a.zip" becomes
					// "a.zip"; a path with no '/' gives -1 + 1 = 0 and is kept whole.
					copy(path, new File(bookShelfPath, path.substring(path.lastIndexOf('/') + 1)));
				}
			}
		} catch (IOException e) {
			// Files copied before the failing one stay in the folder.
			Toast.makeText(this, R.string.msg_Download_faled, Toast.LENGTH_LONG).show();
			return;
		}
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}

	private void copy(String path, File file) throws IOException {
		InputStream in = dropbox.open(path);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
