/*
 * Holds one image's archive path and its padded name used for sorting.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ZipPageEntry {
	public String path;
	public String sortKey;
}
