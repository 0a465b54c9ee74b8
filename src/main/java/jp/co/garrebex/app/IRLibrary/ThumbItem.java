/*
 * One thumbnail entry holding a page id, title and image path; id 0 is neither loaded nor
 * clickable.
 */
package jp.co.garrebex.app.IRLibrary;

class ThumbItem
{
	public int id;
	public String title;
	public String path;

	public ThumbItem()
	{
		this.id = 0;
		this.title = null;
		this.path = null;
	}
}
