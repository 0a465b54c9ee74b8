/*
 * Binds BookItem rows into an inflated "bookitem" layout for BookListView. Each row gets a title,
 * an info line chosen by file type, a new-item marker, a highlight accessory, a checkbox in
 * selection mode and a thumbnail. Thumbnails come from thumbs/cover.png under the item's
 * sourcePath and are framed with a blurred drop shadow; failing that, a placeholder is built per
 * item type, and either result goes into thumbnailCache. getView reads listView's selectionMode,
 * check icons and enabled flag, so listView must be set before the first bind. BookListView sets
 * listView, density, selectedId and selectedIcon.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;

public class BookListAdapter extends ArrayAdapter {

	/**
	 * This is the list handed to ArrayAdapter, so BookListView can replace entries through
	 * items.set without going through the adapter's add or insert.
	 */
	public List items;
	
	/**
	 * Scale factor for the shadow width, where 3 * density gives the blur radius in pixels.
	 * BookListView sets it to the display's scaledDensity.
	 */
	public float density;

	private String packageName;
	private LayoutInflater inflater;

	/**
	 * Accessory bitmap shown only on the row whose bookId equals selectedId. When it is null,
	 * every accessory is cleared.
	 */
	protected Bitmap selectedIcon;
	private Paint shadowPaint = new Paint();
	private Bitmap defaultCover; //for default file icon
	private Bitmap folderIcon; //for folder icon
	
	/**
	 * Keyed by item.bookId and never evicted here; BookListView.clearAll empties it. A null value is
	 * treated as a miss, so items without an icon are rebuilt on every bind.
	 */
	public HashMap thumbnailCache = new HashMap();
	
	/**
	 * The bookId of the most recently read document as chosen by BookListView. An empty string
	 * matches no row.
	 */
	protected String selectedId = "";
	public BookListView listView;
	
	public BookListAdapter(Context context, List items) {
		super(context, 0, items);
		this.items = items;
		this.packageName = context.getPackageName();
		this.inflater = (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Fits srcBitmap inside the box minus shadowWidth on each side, keeping its aspect ratio, and
	 * returns a bitmap sized to the blurred mask. Example: a 100x140 box with shadow 3 leaves
	 * 94x134, and a 200x100 source becomes 94x47.
	 */
	private Bitmap createShadowBitmap(Bitmap srcBitmap, int widthWithShadow, int heightWithShadow, int shadowWidth) {
		Bitmap newBitmap;
		
		int w = widthWithShadow - shadowWidth * 2;
		int h = heightWithShadow - shadowWidth * 2;
		int w2 = srcBitmap.getWidth();
		int h2 = srcBitmap.getHeight();
		// Cross-multiplying compares the aspect ratios without dividing. A source wider than the
		// box is fitted to the width, otherwise to the height.
		if (w2 * h > h2 * w) {
			h2 = h2 * w / w2;
			w2 = w;
		} else {
			w2 = w2 * h / h2;
			h2 = h;
		}
		Rect r1 = new Rect(0, 0, w2, h2);
		Bitmap bookBitmap = Bitmap.createScaledBitmap(srcBitmap, w2, h2, true);
		Bitmap maskBitmapOrg = bookBitmap.extractAlpha();
		
		shadowPaint.reset();
		shadowPaint.setMaskFilter(new BlurMaskFilter(shadowWidth, BlurMaskFilter.Blur.OUTER));
		int[] offset = new int[2];
		// offset receives where the blurred mask sits relative to the bitmap. Drawing the original
		// mask at -offset lines it up inside the shadow.
		Bitmap maskBitmapNew = bookBitmap.extractAlpha(shadowPaint, offset);
		newBitmap = Bitmap.createBitmap(maskBitmapNew.getWidth(), maskBitmapNew.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(newBitmap);
		shadowPaint.reset();
		c.drawBitmap(maskBitmapNew, 0, 0, shadowPaint);
		shadowPaint.setAlpha(127);
		c.drawBitmap(maskBitmapOrg, -offset[0], -offset[1], shadowPaint);

		shadowPaint.reset();
		shadowPaint.setColor(0xff666666);
		// The mask is stretched by 2 pixels in gray, and the book is drawn at (1,1) on top of it.
		// This leaves a 1-pixel gray border on every side.
		c.drawBitmap(maskBitmapOrg, r1, new Rect(0, 0, w2 + 2, h2 + 2), shadowPaint);
		
		shadowPaint.reset();
		shadowPaint.setDither(true);
		c.drawBitmap(bookBitmap, 1, 1, shadowPaint);
		
		return newBitmap;
	}
	
	/**
	 * カバーも無い場合のアイテムのタイプごとのアイコンの描画
	 */
	private Bitmap createIcon(BookItem item, int w, int h, int shadowWidth) {
		Bitmap bookBitmap = null;
		// isFolder 0 is a document and 1 is a folder. Any other value returns null, and
		// loadThumbnail then caches null for it.
		switch (item.isFolder) {
		case 0: //文書
			// The locked icon is decoded and shadowed anew on every call; only the default file
			// icon and the folder icon are cached.
			if (item.enablePW != 0 && item.isLocal != 0) { //ロック
				bookBitmap = createShadowBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), getContext().getApplicationContext().getResources().getIdentifier("file_locked","drawable",packageName)), w, h, shadowWidth);
			} else {
				// The first call fixes defaultCover at that call's size, and every later unlocked
				// document reuses it.
				if (defaultCover == null) { 
					bookBitmap = createShadowBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), getContext().getApplicationContext().getResources().getIdentifier("file_default","drawable",packageName)), w, h, shadowWidth);
					defaultCover = bookBitmap;
				} else {
					bookBitmap = defaultCover;
				}
			}
			break;
		case 1: //フォルダ
			// The first folder drawn decides the cached variant: a shadowed server icon or a plain
			// local icon. Later folders reuse it whatever their isLocal value.
			if (folderIcon == null) { 
				if (item.isLocal == 0) { //サーバならシャドウをつける
					bookBitmap = createShadowBitmap(BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), getContext().getApplicationContext().getResources().getIdentifier("folder180px","drawable",packageName)), w, h, shadowWidth);
				} else {
					bookBitmap = BitmapFactory
					.decodeResource(getContext().getApplicationContext().getResources(), getContext().getApplicationContext().getResources().getIdentifier("folderlocal180px","drawable",packageName));
				}
				folderIcon = bookBitmap;
			} else {
				bookBitmap = folderIcon;
			}
			break;
		default:
			break;
		}
		return bookBitmap;
	}
	
	/**
	 * Returns the cached bitmap for the bookId when present; otherwise it builds one from
	 * cover.png or a placeholder and caches it. The box size comes from the layout params minus
	 * padding, so the thumbnail view needs explicit pixel sizes in its layout.
	 */
	private void loadThumbnail(ImageView thumbView, BookItem item) {
		Bitmap bitmap = null;
		bitmap = (Bitmap)thumbnailCache.get(item.bookId);
		if (bitmap != null) {
			thumbView.setImageBitmap(bitmap); //cache
		} else {
			DebugLog.debug("ListView","ImageCreate");
			int shadowWidth = (int)(3 * density);
			int bookShelfThumbWidth = 
				thumbView.getLayoutParams().width -
				thumbView.getPaddingLeft() - 
				thumbView.getPaddingRight();
			int bookShelfThumbHeight = 
				thumbView.getLayoutParams().height -
				thumbView.getPaddingTop() - 
				thumbView.getPaddingBottom();
			
			File f = new File(item.sourcePath + "/thumbs/cover.png");
			if (f.exists()) { //ローカルのサムネイルの有無
				try (FileInputStream fi = new FileInputStream(f)) {
					// Local folders get a 1-pixel shadow, while documents and server items get 3 *
					// density.
					if (item.isFolder == 0 || item.isLocal == 0) {
						bitmap = BitmapFactory.decodeStream(fi);
						bitmap = createShadowBitmap(bitmap, bookShelfThumbWidth, bookShelfThumbHeight, shadowWidth);
					} else {
						bitmap = BitmapFactory.decodeStream(fi);
						bitmap = createShadowBitmap(bitmap, bookShelfThumbWidth, bookShelfThumbHeight, 1);
					}
				} catch (IOException ee) {
					f.delete();
				} catch (Exception ee) {
					DebugLog.error(ee.getLocalizedMessage());
				}
			}
			
			if (bitmap == null) {
				bitmap = createIcon(item, bookShelfThumbWidth, bookShelfThumbHeight, shadowWidth);
			}
			thumbnailCache.put(item.bookId, bitmap);
			thumbView.setImageBitmap(bitmap);
		}
	}	
	
	/**
	 * Reuses convertView when given, binds the item at position, and finally tags the row with its
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookItem item = (BookItem)this.getItem(position);
		Context c = getContext().getApplicationContext();

		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(c.getResources().getIdentifier("bookitem","layout",packageName), null);
			// Only freshly inflated rows get the listener, and recycled rows keep theirs.
			// BookListView.onTouch reads the position tag set at the end of this method.
			view.setOnTouchListener(this.listView);
		}
		if (item != null) {
			String ext = item.extension.toLowerCase();
			DecimalFormat df = new DecimalFormat("#0.0");
			// The size is shown in MiB to one decimal; for example, 1572864 bytes shows as "1.5".
			String mb = df.format(item.fileSize / (1024f * 1024f));
			if (ext.equals("spdf")) {
				ext = "pdf";
			}

			ImageView selectedChkView;
			TextView sepLabel;
			ImageView rowImage;
			TextView rowTitleLabel;
			TextView rowInfoLabel;
			ImageView rowNewIcon;
			ImageView rowAccesory;

			selectedChkView = (ImageView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemChkImageView","id",packageName));
			
			sepLabel = (TextView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowSeparatorLabel","id",packageName));
			
			rowImage = (ImageView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowImageView","id",packageName));
			rowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			rowTitleLabel = (TextView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowTitleLabel","id",packageName));
			
			rowInfoLabel = (TextView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowInfoLabel","id",packageName));
			
			rowNewIcon = (ImageView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowNewIcon","id",packageName));
			
			rowAccesory = (ImageView)view
					.findViewById(c.getResources().getIdentifier("bookShelfItemRowAccessory","id",packageName));

			// A separator row shows only its label and clears the accessory. Its thumbnail and
			// checkbox are not bound.
			if (item.isSeparator == 1) {
				sepLabel.setVisibility(View.VISIBLE);
				rowImage.setVisibility(View.GONE);
				rowTitleLabel.setVisibility(View.GONE);
				rowInfoLabel.setVisibility(View.GONE);
				rowNewIcon.setVisibility(View.GONE);
				selectedChkView.setVisibility(View.GONE);
				rowAccesory.setImageBitmap(null);

				sepLabel.setText(item.viewName);
				
			} else {
				sepLabel.setVisibility(View.GONE);
				rowImage.setVisibility(View.VISIBLE);
				rowTitleLabel.setVisibility(View.VISIBLE);
				rowInfoLabel.setVisibility(View.VISIBLE);

				rowTitleLabel.setText(item.viewName);
				if (ext.equals("pdf")
						|| ext.equals("zip")
						|| ext.equals("cbz")
						|| ext.equals("rar")
						|| ext.equals("cbr")) {
					// For example, page 12 of 240 in a 1.5 MB pdf reads "12/240P  1.5MB  pdf ".
					rowInfoLabel.setText(item.lastReadPage + "/"
							+ item.totalPage + "P" + "  "
							+ mb + "MB" + "  "
							+ ext + " "
							+ ""
							);
				} else if (ext.equals("mp4")) {
					String duration = "";
					// For mp4, totalPage holds seconds: 125 shows as "2:05".
					duration = item.totalPage / 60 + ":" + String.format("%1$02d", item.totalPage % 60);
					rowInfoLabel.setText(duration + "  "
							+ mb + "MB" + "  "
							+ ext + " "
							+ ""
							);
				} else if (item.isFolder == 1){ //folder
					String s = c.getString(c.getResources().getIdentifier("info_isFolder","string",packageName));
					// A negative itemCount leaves out the count.
					if (item.itemCount >= 0) {
						s += " (" + item.itemCount + ")";
					}
					rowInfoLabel.setText(s);
				} else if (ext.equals("link-app")){ //app link
					rowInfoLabel.setText("link-app");
				} else {
					rowInfoLabel.setText(mb + "MB" + "  "
							+ ext
							);
				}
				if (item.isNewItem != 0) {
					rowNewIcon.setVisibility(View.VISIBLE);
				} else {
					rowNewIcon.setVisibility(View.GONE);
				}
				if (selectedId.equals(item.bookId) && this.selectedIcon != null) {
					rowAccesory.setImageBitmap(this.selectedIcon);
				} else {
					rowAccesory.setImageBitmap(null);
				}

				loadThumbnail(rowImage, item);
				
				// In selection mode the checkbox is tagged "chk:" plus the bookId.
				// BookListView.refreshCheckIcons finds visible checkboxes by that tag.
				if (listView.selectionMode == 1) {
					selectedChkView.setVisibility(View.VISIBLE);
					selectedChkView.setTag("chk:" + item.bookId);
					if (item.isSelected) {
						selectedChkView.setImageBitmap(listView.checkedIcon);
					} else {
						selectedChkView.setImageBitmap(listView.uncheckedIconAlt);
					}
				} else {
					selectedChkView.setVisibility(View.GONE);
				}
				
				File f = new File(item.directory + "/" + item.fileName + "." + item.extension);
				// Rows that fail this test get both labels dimmed to 0x60000000.
				if ((item.syncState >= item.totalPage && item.totalPage != 0)
            		|| f.exists()
            		|| item.fileSize <= 0
            		|| !this.listView.enabled) {
					rowTitleLabel.setTextColor(Color.BLACK);
					rowInfoLabel.setTextColor(0xff666666);
				} else {
					rowTitleLabel.setTextColor(0x60000000);
					rowInfoLabel.setTextColor(0x60000000);
				}
				
			}
		}
		// The Integer position tag is what BookListView looks up with findViewWithTag(i) and what
		// onTouch unboxes. Every returned row gets it, separators included.
		view.setTag(Integer.valueOf(position));
		return view;
	}
}
