package jp.TorviVex.SideBooks.DocumentView;

import java.util.Comparator;

public class PageNameComparator extends Object implements Comparator {
	public int compare(Object a, Object b) {
		return compareEntries((BookItem)a, (BookItem)b);
	}

	/**
	 * Orders by ascending sortIndex, then folders first, then by the padded name ignoring case;
	 * the padded name is cached in sortKey on each item.
	 */
	public int compareEntries(BookItem a, BookItem b) {
		if (a.sortIndex != b.sortIndex) {
			return (a.sortIndex > b.sortIndex) ? 1 : -1;
		}
		if (a.isFolder != b.isFolder) {
			return (a.isFolder != 0) ? -1 : 1;
		}
		// sortKeyはあらかじめソート用のデータを用意しておく。
		// 名前中の1～3桁の数字を4桁にゼロ埋めしたものを格納する。
		if (a.sortKey == null)
			a.sortKey = a.viewName.replaceAll("(\\D|^)(\\d{1})(?!\\d)", "$1" + "000$2").replaceAll("(\\D|^)(\\d{2})(?!\\d)", "$1" + "00$2").replaceAll("(\\D|^)(\\d{3})(?!\\d)", "$1" + "0$2");
		if (b.sortKey == null)
			b.sortKey = b.viewName.replaceAll("(\\D|^)(\\d{1})(?!\\d)", "$1" + "000$2").replaceAll("(\\D|^)(\\d{2})(?!\\d)", "$1" + "00$2").replaceAll("(\\D|^)(\\d{3})(?!\\d)", "$1" + "0$2");
		// For example, "p9" becomes "p0009" and "p10" becomes "p0010", so p9 sorts first.
		int compared = a.sortKey.compareToIgnoreCase(b.sortKey);
		return (compared < 0) ? -1 : (compared == 0) ? 0 : 1;
	}
}
