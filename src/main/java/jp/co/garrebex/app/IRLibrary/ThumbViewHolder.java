/*
 * Holds a row's title and image views, kept in the row tag by ThumbAdapter so reused rows skip
 * lookups.
 */
package jp.co.garrebex.app.IRLibrary;

import android.widget.ImageView;
import android.widget.TextView;

class ThumbViewHolder
{
	TextView title;
	ImageView image;
}
