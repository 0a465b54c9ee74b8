/*
 * Row data for scenario lists, with empty strings and id 0 as defaults.
 */
package jp.co.garrebex.app.IRLibrary;

class ListItem {
	public int id = 0;
	public String title = "";
	public String info = "";
}
