/*
 * Holds one search hit: the book id, its display texts, optional styled info and the page to open.
 */
package jp.co.garrebex.app.IRLibrary;

import android.text.SpannableString;

class SearchResultItem {
	public String bookId = "";
	public String title = "";
	public String infoText = "";
	public SpannableString spannableInfo;
	
	public int page = 0;		// ページ番号
}
