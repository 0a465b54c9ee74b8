/*
 * Navigates into a tapped folder by reloading the selector at its absolute path; tapping a plain
 * file does nothing here.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileSelectView owner;
	
	FileItemClickListener(FileSelectView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File item = (File)owner.listView.getItemAtPosition(position);
		if (item.isDirectory()) {
			owner.loadFolder(item.getAbsolutePath());
		}
	}
}
