/*
 * One search hit: the page title, a highlighted snippet or plain info, and the page number.
 */
package jp.co.garrebex.app.IRLibrary;

import android.text.SpannableString;

class SearchResult {

	public String title = "";
	public String info = "";
	public SpannableString highlight;
	public int page = 0;

}
