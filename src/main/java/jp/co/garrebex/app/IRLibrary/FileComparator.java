/*
 * Orders files for the folder list: directories come before plain files, and each group is sorted
 * by name with String.compareTo, which is case-sensitive.
 */
package jp.co.garrebex.app.IRLibrary;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
	final FileSelectView owner;

	FileComparator(FileSelectView owner) {
		this.owner = owner;
	}

	public int compareFiles(File f1, File f2) {
		// Example: folder "b" sorts before "a.txt", and "B.txt" sorts before "a.txt" because
		// uppercase letters compare lower.
		if (f1.isDirectory()==f2.isDirectory()) {
			return f1.getName().compareTo(f2.getName());
		} else if (f1.isDirectory()){
			return -1;
		} else {
			return 1;
		}
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		return compareFiles((File)object1, (File)object2);
	}
}
