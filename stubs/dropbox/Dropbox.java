// Stand-in for the Dropbox service as DropboxActivity uses it: signing in always succeeds, and the
// user's Dropbox is the local folder named by the system property dropbox.root (default
// stubs/dropbox/files). Paths are Dropbox paths, "/" at the folder's top.
package dropbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dropbox {
	private final File root;

	private Dropbox(File root) {
		this.root = root;
	}

	public static Dropbox signIn() {
		return new Dropbox(new File(System.getProperty("dropbox.root", "stubs/dropbox/files")));
	}

	/** The paths of every file in the Dropbox, in name order. */
	public List<String> listFiles() {
		List<String> paths = new ArrayList<String>();
		addFiles(root, "/", paths);
		return paths;
	}

	private void addFiles(File dir, String path, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(f, path + f.getName() + "/", paths);
			} else {
				paths.add(path + f.getName());
			}
		}
	}

	public InputStream open(String path) throws IOException {
		return new FileInputStream(new File(root, path.substring(1)));
	}
}
