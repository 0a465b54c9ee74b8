/*
 * Orders zip page entries by their padded sort key, ignoring case, so that numbered image files
 * sort in numeric order.
 */
package jp.TorviVex.SideBooks.DocumentView;

import java.util.Comparator;

class EntryNameComparator implements Comparator {

	public int compareByName(ZipPageEntry o1, ZipPageEntry o2) {
		int rc = 0;

		rc = o1.sortKey.compareToIgnoreCase(o2.sortKey);
		// This clamps the result to -1, 0 or 1.
		rc = (rc < 0 ? -1 : (rc == 0 ? 0 : 1));
		return rc;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByName((ZipPageEntry) object1, (ZipPageEntry) object2);
	}
}

// end of file
