// Stand-in for the native unrar library that DocumentFileRAR binds to (its two JNI methods);
// it lists and extracts RAR entries through junrar instead.
package unrar;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RarReader {
	private RarReader() {}

	/** Raw names (default charset) of the file entries, or null if the archive can't be read. */
	public static byte[][] getEntries(String file) {
		try (Archive archive = new Archive(new File(file))) {
			List<byte[]> names = new ArrayList<>();
			for (FileHeader h : archive.getFileHeaders()) {
				if (!h.isDirectory()) names.add(h.getFileName().getBytes());
			}
			return names.toArray(new byte[0][]);
		} catch (Exception e) {
			return null;
		}
	}

	/** The bytes of the entry whose raw name is entryName, or null. */
	public static byte[] getData(String file, byte[] entryName) {
		try (Archive archive = new Archive(new File(file))) {
			for (FileHeader h : archive.getFileHeaders()) {
				if (Arrays.equals(h.getFileName().getBytes(), entryName)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					archive.extractFile(h, out);
					return out.toByteArray();
				}
			}
		} catch (Exception e) {
			// fall through
		}
		return null;
	}
}
