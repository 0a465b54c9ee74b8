package jp.co.garrebex.app.IRLibrary;

import android.view.View;

import java.io.File;

/**
 * Moves the folder selector up one level from currentPath; at a root, where getParent returns
 * null, nothing happens.
 */
class ParentFolderClickListener implements View.OnClickListener {
	final FileSelectView owner;
	
	ParentFolderClickListener(FileSelectView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		File current = new File(owner.currentPath);
		String parent = current.getParent();
		if (parent != null) {
			owner.loadFolder(parent);
		}
	}
}
