package libraryserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The library folder the stand-in serves: accounts.txt, library.txt and the rack/ tree of folders
 * and book files. Everything is read from the files on each call, so edits show at once.
 */
final class Library {
	/** Book file extensions listed on the rack (others are left out). */
	static final List<String> BOOK_EXTENSIONS = Arrays.asList("pdf", "zip", "cbz", "mp4", "rar", "cbr");
	/** Image entries of a ZIP book, as the viewer's ZipDocument takes them. */
	static final List<String> ZIP_IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

	final File folder;
	final File rack;

	Library(File folder) {
		this.folder = folder.getAbsoluteFile();
		this.rack = new File(this.folder, "rack");
	}

	// ---------------------------------------------------------------- accounts and library info

	/** Result of a credential check. */
	static final class Login {
		final boolean ok;
		final boolean guest;
		final String user;

		Login(boolean ok, boolean guest, String user) {
			this.ok = ok;
			this.guest = guest;
			this.user = user;
		}
	}

	/**
	 * usr=GUEST or gst=1 is a guest login, allowed when accounts.txt has a line GUEST (the password
	 * is not checked). Anything else must match a "user&lt;TAB&gt;password" line exactly.
	 */
	Login checkLogin(String user, String password, String guestFlag) {
		boolean guestAllowed = false;
		Map<String, String> users = new HashMap<>();
		for (String line : readLines(new File(folder, "accounts.txt"))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int tab = line.indexOf('\t');
			String name = tab < 0 ? line : line.substring(0, tab);
			String pass = tab < 0 ? "" : line.substring(tab + 1);
			if (name.equals("GUEST")) {
				guestAllowed = true;
			} else {
				users.put(name, pass);
			}
		}
		String u = user == null ? "" : user;
		if (u.equals("GUEST") || "1".equals(guestFlag)) {
			return new Login(guestAllowed, true, u);
		}
		String expected = users.get(u);
		return new Login(expected != null && expected.equals(password == null ? "" : password), false, u);
	}

	/** library.txt as key -> value ("key&lt;TAB&gt;value" lines; a key alone means ""). */
	Map<String, String> info() {
		Map<String, String> map = new LinkedHashMap<>();
		for (String line : readLines(new File(folder, "library.txt"))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int tab = line.indexOf('\t');
			if (tab < 0) {
				map.put(line.trim(), "");
			} else {
				map.put(line.substring(0, tab).trim(), line.substring(tab + 1));
			}
		}
		return map;
	}

	static List<String> readLines(File file) {
		try {
			List<String> lines = new ArrayList<>();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// strip only a line's trailing CR/blank, a value's inner tabs stay
				lines.add(line.replaceAll("[\\r ]+$", ""));
			}
			return lines;
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}

	// ---------------------------------------------------------------- the rack tree

	/** One folder or book of the rack. */
	static final class Node {
		/** bookID: 16 hex digits from the path relative to rack/; "" for the rack's root. */
		String id;
		/** seqID: a decimal number from the same path; "0" for the root. */
		String seqId;
		/** path relative to rack/, with "/" between parts; "" for the root */
		String relPath;
		/** file or folder name as on disk */
		String name;
		/** lower-case extension of a book, "" for a folder */
		String ext;
		boolean isFolder;
		File file;
		Node parent;
		final List<Node> children = new ArrayList<>();
		/** 1-based place among its parent's items */
		int sortIndex;
	}

	/** A scan of the rack: the root and every node by id. */
	static final class Tree {
		final Node root;
		final Map<String, Node> byId = new HashMap<>();
		/** every book, in rack order (depth first, items in listing order) */
		final List<Node> books = new ArrayList<>();

		Tree(Node root) {
			this.root = root;
		}
	}

	Tree scan() {
		Node root = new Node();
		root.id = "";
		root.seqId = "0";
		root.relPath = "";
		root.name = "";
		root.ext = "";
		root.isFolder = true;
		root.file = rack;
		Tree tree = new Tree(root);
		tree.byId.put(root.id, root);
		fill(tree, root);
		return tree;
	}

	private void fill(Tree tree, Node folderNode) {
		File[] files = folderNode.file.listFiles();
		if (files == null) {
			return;
		}
		List<Node> items = new ArrayList<>();
		for (File f : files) {
			String name = f.getName();
			if (name.startsWith(".")) {
				continue;
			}
			Node n = new Node();
			n.name = name;
			n.file = f;
			n.parent = folderNode;
			n.relPath = folderNode.relPath.isEmpty() ? name : folderNode.relPath + "/" + name;
			if (f.isDirectory()) {
				n.isFolder = true;
				n.ext = "";
			} else {
				n.ext = extensionOf(name);
				if (!BOOK_EXTENSIONS.contains(n.ext)) {
					continue;
				}
			}
			n.id = idOf(n.relPath);
			n.seqId = seqIdOf(n.relPath);
			items.add(n);
		}
		// folders first, then by name with 1-3 digit runs padded to 4 (numeric order), ignoring case
		items.sort((a, b) -> {
			if (a.isFolder != b.isFolder) {
				return a.isFolder ? -1 : 1;
			}
			return padNumbers(a.name).compareToIgnoreCase(padNumbers(b.name));
		});
		int index = 1;
		for (Node n : items) {
			n.sortIndex = index++;
			folderNode.children.add(n);
			tree.byId.put(n.id, n);
			if (n.isFolder) {
				fill(tree, n);
			} else {
				tree.books.add(n);
			}
		}
	}

	/** Pads every standalone run of 1 to 3 digits to 4 digits, so "p9" sorts before "p10". */
	static String padNumbers(String s) {
		return s.replaceAll("(\\D|^)(\\d{1})(?!\\d)", "$1000$2").replaceAll("(\\D|^)(\\d{2})(?!\\d)", "$100$2")
				.replaceAll("(\\D|^)(\\d{3})(?!\\d)", "$10$2");
	}

	static String extensionOf(String name) {
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	static String baseNameOf(String name) {
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/** bookID of a rack path: the first 16 hex digits of SHA-1 of the relative path (UTF-8). */
	static String idOf(String relPath) {
		return hex(sha1(relPath)).substring(0, 16);
	}

	/** seqID of a rack path: the first 7 hex digits of the same hash as a decimal number, plus 1. */
	static String seqIdOf(String relPath) {
		return String.valueOf(Long.parseLong(hex(sha1(relPath)).substring(0, 7), 16) + 1);
	}

	private static byte[] sha1(String s) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Time stamp of a node in seconds: a book's file time, a folder's newest time in its subtree. */
	static long timeStampOf(Node n) {
		long t = n.file.lastModified() / 1000L;
		for (Node c : n.children) {
			t = Math.max(t, timeStampOf(c));
		}
		return t;
	}

	/** Books of a subtree in rack order (the node itself when it is a book). */
	static List<Node> booksUnder(Node n) {
		List<Node> out = new ArrayList<>();
		collect(n, out);
		return out;
	}

	private static void collect(Node n, List<Node> out) {
		if (!n.isFolder) {
			out.add(n);
			return;
		}
		for (Node c : n.children) {
			collect(c, out);
		}
	}
}
