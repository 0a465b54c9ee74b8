/*
 * Holds one drawn figure with its pen settings, page, id and points; serialize and deserialize
 * turn the points into text and back.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Point;

import java.util.ArrayList;

public class Figure {
	public float width;
	public int color;
	public long id;
	public int page;
	public ArrayList points = null;
	public int style;
	
	public String serialize() {
		String text = "";
		for (int i = 0; i < points.size(); i++) {
			// Every point ends with a colon, so points (3,4) and (5,6) give "3,4:5,6:".
			text += ((Point)points.get(i)).x + "," + ((Point)points.get(i)).y + ":";
		}
		return text;
	}
	
	public void deserialize(String text) {
		points = null;
		if (text == null || text.length() == 0)
			return;
		ArrayList points = new ArrayList();
		// Limit 0 drops the empty piece left after the final colon.
		String[] pstr = text.split(":", 0);
		for (int i = 0; i < pstr.length; i++) {
			String[] xy = pstr[i].split(",", 0);
			points.add(new Point(Integer.valueOf(xy[0]),Integer.valueOf(xy[1])));
		}
		if (points.size() > 0)
			this.points = points;
	}
}
