/*
 * Folder picker placed inside an AlertDialog. The constructor loads the row icons and lists the
 * starting path; item taps and the parent button call loadFolder again. loadFolder rebuilds a
 * sorted adapter, shows the path and stores it in currentPath, which the parent-folder listener
 * reads. The dialog's positive button is enabled only while the shown folder is writable, and is
 * left alone when getButton returns null.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSelectView extends FrameLayout {
	/**
	 * Kept when a path is missing or is not a directory, so the previous listing stays under the
	 * new path label.
	 */
	private List files = new ArrayList();
	private FileListAdapter adapter;
	private AlertDialog dlg;

	ListView listView;
	public String currentPath;
	Bitmap folderIcon;
	Bitmap fileIcon;
	
	public FileSelectView(Context context, String path, boolean canCancel, boolean required, AlertDialog dlg) {
		super(context);
		inflate(context, R.layout.dlg_fileselect, this);
		
		this.dlg = dlg;
		
		listView = (ListView)findViewById(R.id.listView);
		
		folderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.folder48);
		fileIcon = BitmapFactory.decodeResource(getResources(), R.drawable.page_white48);
		
		loadFolder(path);

		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new FileItemClickListener(this));

		((ImageButton)findViewById(R.id.goParentButton)).setOnClickListener(new ParentFolderClickListener(this));
	}
	
	final void loadFolder(String path) {
		// The OK button is only enabled for writable folders
		Button btnOk = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		if (btnOk != null) {
			btnOk.setEnabled(false);
		}
		
		File folder = new File(path);
		if (folder != null && folder.exists() && folder.isDirectory()) {
			if (btnOk != null && folder.canWrite()) {
				btnOk.setEnabled(true);
			}
			File[] fileArray = folder.listFiles();
			// When the folder cannot be listed, the adapter, label and currentPath keep their
			// previous state, although the OK button may already have been re-enabled.
			if (fileArray == null) {
				return;
			}
			files = new ArrayList();
			for (int i = 0; i < fileArray.length; i++){
				files.add(fileArray[i]);
			}
		}

		adapter = new FileListAdapter(this, this.getContext(), files);
		adapter.sort(new FileComparator(this));
		listView.setAdapter(adapter);
		
		TextView tv = (TextView)findViewById(R.id.currentFolderLabel);
		tv.setText(path);
		
		currentPath = path;
	}
}
