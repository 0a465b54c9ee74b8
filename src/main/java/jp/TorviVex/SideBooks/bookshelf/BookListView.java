/*
 * A ListView that owns a BookListAdapter over its own list and handles row touches itself. On
 * touch down the row is highlighted and a LongPressTask is posted for 600 ms later; moving more
 * than 10 scaled pixels cancels it. On touch up, if the task is still pending and the finger
 * stayed within that distance, the touch counts as a tap: in selectionMode 1 it toggles the item,
 * otherwise it reports a tap. Inserts and updates track the latest lastReadDate among documents to
 * choose the adapter's highlighted row. The constructor casts its context to BookActionListener
 * and to Activity, so the host must be both.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public class BookListView extends ListView implements View.OnTouchListener {

	public Bitmap highlightIcon;
	public boolean showHighlight;
	public Bitmap overlayIcon;
	public Bitmap checkedIcon;
	public Bitmap uncheckedIconAlt;
	private Handler handler = new Handler();
	/**
	 * A value of 1 shows checkboxes and turns taps into selection toggles.
	 */
	public int selectionMode = 0;
	
	BookActionListener callback;
	
	private BookListAdapter adapter;
	private String latestReadDate = "";
	/**
	 * Null once the long press has fired or a drag cancelled it; ACTION_UP treats null as "not a
	 * tap".
	 */
	Runnable pendingLongPress = null;
	private float touchDownX;
	private float touchDownY;
	private float scaledDensity;
	
	/**
	 * When false, the adapter draws every row's text in normal colours.
	 */
	public boolean enabled = true;
	
	public BookListView(Context context) {
		super(context);
		this.callback = (BookActionListener)context;
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager()
			.getDefaultDisplay().getMetrics(dm);
		this.scaledDensity = dm.scaledDensity;
		
		Context c = getContext().getApplicationContext();
		List items = new ArrayList();
		
		adapter = new BookListAdapter(
				c, //context
				items
				);
		adapter.listView = this;
		
		adapter.density = this.scaledDensity;
		this.setAdapter(adapter);

		this.setItemsCanFocus(true);
		this.setFocusableInTouchMode(true);
		
		this.setDivider(new ColorDrawable(getResources().getColor(android.R.color.darker_gray)));
		this.setDividerHeight(1);
		this.setFastScrollEnabled(true);
	}
	
	/**
	 * 表示中のビューのチェックアイコンを更新します。
	 */
	public void refreshCheckIcons() {
		ImageView selectedChkView;
		for (int i = 0; i < adapter.getCount(); i++) {
			BookItem item = (BookItem)adapter.getItem(i);
			selectedChkView = (ImageView)findViewWithTag("chk:" + item.bookId);
			if (selectedChkView != null) {
				if (item.isSelected) {
					selectedChkView.setImageBitmap(checkedIcon);
				} else {
					selectedChkView.setImageBitmap(uncheckedIconAlt);
				}
			}
		}
	}
	
	public void addItem(BookItem item) {
		this.insertItem(item, -1);
	}
	
	
	/**
	 * A negative index appends the item. lastReadDate values are compared as strings, so the
	 * latest date is picked only if the format sorts lexically. On ties the item inserted later
	 * wins.
	 */
	public void insertItem(BookItem item, int index) {
		if (item.isFolder == 0
				&& !item.lastReadDate.equals("")
				&& (latestReadDate.equals("") || latestReadDate.compareTo(item.lastReadDate) <= 0)
				) {
			latestReadDate = item.lastReadDate;
			adapter.selectedId = item.bookId;
		}
		
		if (index < 0) {
			adapter.add(item);
		} else {
			adapter.insert(item, index);
		}
	}
	
	public void clearSelection() {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only rows currently on screen carry a position tag that can be found, so offscreen
			// rows are skipped.
			View v = findViewWithTag(i);
			if (v != null) {
				v.setSelected(false);
			}
		}
	}
	
	/**
	 * Replaces the entry with the same bookId in place and rebinds its visible row directly,
	 * without notifyDataSetChanged. s holds the previous selectedId so that row is rebound too and
	 * can drop its accessory.
	 */
	public void updateItem(BookItem item) {
		String s = adapter.selectedId != null ? adapter.selectedId : "";
		if (item.isFolder == 0
				&& !item.lastReadDate.equals("")
				&& (latestReadDate.equals("") || latestReadDate.compareTo(item.lastReadDate) <= 0)
				) {
			latestReadDate = item.lastReadDate;
			adapter.selectedId = item.bookId;
		}
		for (int i = 0; i < adapter.items.size(); i++) {
			
			BookItem b = (BookItem)adapter.items.get(i);
			if (b.bookId.equals(item.bookId)) {
				adapter.items.set(i, item);
				View v = this.findViewWithTag(i);
				if (v != null) {
					adapter.getView(i, v, this);
				}
			} else if (s.equals(b.bookId)) {
				View v = this.findViewWithTag(i);
				if (v != null) {
					adapter.getView(i, v, this);
				}
			}
		}
	}

	public void clearAll() {
		adapter.clear();
		// The cache is cleared too, so thumbnails are rebuilt after the list is refilled.
		adapter.thumbnailCache.clear();
		latestReadDate = "";
		adapter.selectedId = "";
	}
	
	public void deselectItem(BookItem item) {
		int index = adapter.getPosition(item);
		if (index >= 0) {
			View view = findViewWithTag(index);
			if (view != null) {
				view.setSelected(false);
			}
		}
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	public void releaseListener() {
		adapter.listView = null;
		this.callback = null;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b); 
		// The highlight choice is copied on each layout, and binds after that use it.
		adapter.selectedIcon = showHighlight ? highlightIcon : null;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		// The tag is the position stored by BookListAdapter.getView.
		int index = (Integer)view.getTag();
		switch(e.getAction()) {
		case MotionEvent.ACTION_UP :
			// Removing the callback first means a long press can no longer fire after the finger
			// lifts. With scaledDensity 2, a tap must end within 20 pixels of the down point.
			handler.removeCallbacks(this.pendingLongPress);
			if ((this.pendingLongPress != null
					&& Math.hypot(
						this.touchDownX - e.getX()
						, this.touchDownY - e.getY()
						) < 10 * this.scaledDensity
					)) {
				BookItem item = (BookItem)this.getItemAtPosition(index);
				if (this.selectionMode == 1) { 
					item.isSelected = !item.isSelected;
					// This drops the pressed highlight before the checkboxes are redrawn and the
					// host is told.
					deselectItem(item);
					refreshCheckIcons();
					this.callback.onItemToggled(item);
				} else {
					this.callback.onItemTapped(item);
				}
			} else {
				// The long press already fired or a drag cancelled it, so only the highlight is
				// cleared.
				view.setSelected(false);
			}
			break;
		case MotionEvent.ACTION_DOWN :
			this.touchDownX = e.getX();
			this.touchDownY = e.getY();
			view.setSelected(true);
			BookItem item = (BookItem)this.getItemAtPosition(index);
			this.pendingLongPress = new LongPressTask(this, item, view);
			this.handler.postDelayed(this.pendingLongPress, 600);
			break;
		case MotionEvent.ACTION_CANCEL :
			handler.removeCallbacks(this.pendingLongPress);
			view.setSelected(false);
			break;
		case MotionEvent.ACTION_MOVE :
			if (Math.hypot(
						this.touchDownX - e.getX()
						, this.touchDownY - e.getY()
						) > 10 * this.scaledDensity
					) {
				handler.removeCallbacks(this.pendingLongPress);
				this.pendingLongPress = null;
				view.setSelected(false);
			}
			break;
		}
		// Returning true consumes every event on the row, so the row's own click handling never
		// runs.
		return true;
	}
}
