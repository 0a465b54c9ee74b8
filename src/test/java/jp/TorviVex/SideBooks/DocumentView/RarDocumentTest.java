package jp.TorviVex.SideBooks.DocumentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A CBR (RAR 4.x) of images is read in name order with numbers compared as numbers: 1, 2, 10.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RarDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] png(int color) {
		Bitmap bmp = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static long crc(byte[] b, int off, int len) {
		CRC32 c = new CRC32();
		c.update(b, off, len);
		return c.getValue();
	}

	/** One RAR 4 block: HEAD_CRC (low 16 bits of CRC-32 over the rest of the header), then the header, then data. */
	private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data) {
		ByteBuffer h = ByteBuffer.allocate(7 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		h.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		byte[] b = h.array();
		h.putShort(0, (short) crc(b, 2, b.length - 2));
		out.write(b, 0, b.length);
		out.write(data, 0, data.length);
	}

	/** A RAR 4.x archive of STORED (method 0x30) entries. */
	private static byte[] rar(String[] names, byte[][] datas) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);   // marker block
		block(out, 0x73, 0, new byte[6], new byte[0]);                              // main header
		for (int i = 0; i < names.length; i++) {
			byte[] name = names[i].getBytes();
			ByteBuffer f = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
			f.putInt(datas[i].length).putInt(datas[i].length).put((byte) 0)          // PACK_SIZE, UNP_SIZE, HOST_OS
				.putInt((int) crc(datas[i], 0, datas[i].length)).putInt(0x21 << 16)   // FILE_CRC, FTIME
				.put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
			block(out, 0x74, 0x8000, f.array(), datas[i]);                          // file header, LONG_BLOCK
		}
		block(out, 0x7B, 0x4000, new byte[0], new byte[0]);                         // end of archive
		return out.toByteArray();
	}

	@Test
	public void pagesFollowNumericNameOrder() throws Exception {
		File dir = tmp.newFolder("books");
		String[] names = {"10.png", "2.png", "notes.txt", "1.png"};
		int[] colors = {Color.BLUE, Color.GREEN, 0, Color.RED};
		byte[][] datas = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			datas[i] = colors[i] == 0 ? "not a page".getBytes() : png(colors[i]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "comic.cbr"))) {
			out.write(rar(names, datas));
		}
		BookItem book = new BookItem();
		book.isLocal = 1;
		book.directory = dir.getAbsolutePath();
		book.fileName = "comic";
		book.extension = "cbr";
		book.sourcePath = tmp.newFolder("data").getAbsolutePath();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageRenderer renderer = PageRenderer.create(book, DocumentMainView.engineType);
		assertTrue(renderer instanceof DocumentFileRAR);
		assertEquals(0, renderer.open(activity, book));
		try {
			assertEquals(3, book.totalPage);
			int[] expected = {Color.RED, Color.GREEN, Color.BLUE};
			for (int page = 1; page <= 3; page++) {
				assertEquals(60f, renderer.getPageSize(page).x, 0.01f);
				Bitmap bmp = renderer.renderPage(page, 30, 40, null, false);
				assertNotNull(bmp);
				assertEquals(30, bmp.getWidth());
				assertEquals(40, bmp.getHeight());
				for (int y = 2; y < 38; y += 5) {
					for (int x = 2; x < 28; x += 5) {
						assertEquals("page " + page + " at " + x + "," + y,
								Integer.toHexString(expected[page - 1]), Integer.toHexString(bmp.getPixel(x, y)));
					}
				}
			}
		} finally {
			renderer.close();
		}
	}
}
