/*
 * Binds ThumbItem entries to thumbnail rows, reusing row views through ThumbViewHolder. Each image
 * is tagged with the item id padded to six digits so ThumbLoader and ThumbApplyRunnable can find
 * it later.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * リストデータ用のユーザー独自のアダプター
 */
class ThumbAdapter extends ArrayAdapter
{
	private LayoutInflater inflater;
	/**
	 * Size in pixels for the image. It is applied only when a row is first inflated, so later
	 * changes reach only newly inflated rows.
	 */
	public int thumbSize;
	public int selectedId;

	public ThumbAdapter(Context context, List objects)
	{
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ThumbViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.thumbitem,null);

			holder = new ThumbViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.thumbItemRowTitleLabel);
			holder.image = (ImageView) convertView.findViewById(R.id.ThumbItemRowImageView);

			RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			pm.width = thumbSize;
			pm.height = thumbSize;
			holder.image.setLayoutParams(pm);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ThumbViewHolder)convertView.getTag();
		}

		// Cleared on every bind so a recycled row does not show the previous item's thumbnail
		// until the loader supplies one.
		holder.image.setImageBitmap(null);
		ThumbItem item = (ThumbItem) getItem(position);
		if (item != null)
		{
			holder.title.setText(item.title);
			// For example, id 42 gives the tag "000042".
			holder.image.setTag(String.format("%1$06d", item.id));
			// The row whose id equals selectedId gets a light gray background; all others get a
			// transparent one.
			if (item.id == selectedId)
				convertView.setBackgroundColor(Color.LTGRAY);
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}
}
