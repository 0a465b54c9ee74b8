/*
 * Receives the path picked in the directory dialog through message.obj, and accepts it only if it
 * differs from the current homePath.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;
import android.preference.Preference;

import java.io.File;

class DirectoryPickerHandler extends Handler {
	final DirectoryPickerClickListener owner;
	private final Preference preference;

	DirectoryPickerHandler(DirectoryPickerClickListener owner,
		Preference preference) {
		this.owner = owner;
		this.preference = preference;
	}

	public void handleMessage(Message message) {
		String newPath = (String)message.obj;
		if (!owner.activity.homePath.equals(newPath)) {
			File file = new File(newPath);
			// A path that is not a directory, or that cannot be both read and written, is dropped
			// without any message.
			if (file.isDirectory()) {
				if (file.canRead() && file.canWrite()) {
					preference.setSummary((String) message.obj);
					// Only the in-memory homePath changes here; nothing is written to preferences.
					owner.activity.homePath = newPath;
				}
			}
		}
	}
}
