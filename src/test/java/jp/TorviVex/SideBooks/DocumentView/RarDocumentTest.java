package jp.TorviVex.SideBooks.DocumentView;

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
			datas[i] = colors[i] == 0 ? "not a page".getBytes() : ZipDocumentTest.png(colors[i]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "comic.cbr"))) {
			out.write(rar(names, datas));
		}
		ZipDocumentTest.assertPagesInNameOrder(dir, "cbr", DocumentFileRAR.class, tmp.newFolder("data"));
	}
}
