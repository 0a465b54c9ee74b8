/*
 * Pairs a name with a byte array; NameComparator sorts these by name.
 */
package jp.TorviVex.SideBooks.DocumentView;

class NamedBytes {
	public String name;
	public byte[] data;
}
