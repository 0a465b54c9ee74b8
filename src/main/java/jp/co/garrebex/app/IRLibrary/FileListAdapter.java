/*
 * Supplies the folder selector's rows from a list of File objects, reusing recycled row views and
 * taking the folder and file bitmaps from the owning FileSelectView. Only readable directories
 * count as enabled, so taps on plain files and unreadable folders are ignored and their names are
 * drawn faded.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

class FileListAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	final FileSelectView owner;

	public FileListAdapter(FileSelectView owner, Context context, List objects) {
		super(context, 0, objects);
		this.owner = owner;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.dlg_fileselectitem, null);
        }
        
        File item = (File)this.getItem(position);
        if (item != null) {
        	ImageView icon = (ImageView)view.findViewById(R.id.itemRowImageView);
        	TextView title = (TextView)view.findViewById(R.id.itemRowTitleLabel);

        	if (item.isDirectory()) {
        		icon.setImageBitmap(owner.folderIcon);
        	} else {
        		icon.setImageBitmap(owner.fileIcon);
        	}
			title.setText(item.getName());

        	if ((item.isDirectory()) && item.canRead()) {
        		title.setTextColor(Color.BLACK);
        	} else {
        		// Rows that cannot be opened get this translucent black, in line with isEnabled
        		// below.
        		title.setTextColor(0x60000000);
        	}
        }

        return view;
    }
	
	@Override
	public boolean isEnabled(int position) {
		File item = (File)this.getItem(position);
		return ((item.isDirectory()) && item.canRead());
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row instead of treating every
		// row as clickable.
		return false;
	}
}
