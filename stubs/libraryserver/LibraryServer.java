/*
 * A stand-in for the library server that the app talks to, serving a library from a folder.
 *
 * It is not the real service: it answers the requests the app's code sends (ContentDownloader,
 * FetchRackListTask, GlobalSearchQueryTask, PdfInfoRunnable/PdfInfoLoader, VideoViewActivity,
 * PageRenderer.downloadPage) with answers computed from the library folder's files:
 *   accounts.txt   "user<TAB>password" lines; a line "GUEST" lets guests in; "#" comments
 *   library.txt    "key<TAB>value" lines: the library info of the login answer (keys below)
 *   rack/          folders and book files (.pdf, .zip/.cbz of images, .mp4, .rar/.cbr served as files only), the rack's root is rack/
 * Plain JDK HTTP server bound to 127.0.0.1; PDFBox reads and draws the PDFs.
 *
 * Start: java -cp <classes>:<pdfbox jars> libraryserver.LibraryServer <library folder> <port>
 *        (port 0 = any free one; prints the URL it serves), or in-process:
 *        LibraryServer s = LibraryServer.start(new File("stubs/library"), 0); ... s.stop();
 *
 * ===================================================================================== PROTOCOL
 * Library URL: http://<any host>[:port]/<any base path>/ ; the host is not looked at and any base
 * path works (e.g. /ir-jp/, /shelf-a/, /): a request is served by what follows the base path,
 * json/<name>.php or files/<id>/... . Proxy-style request lines ("GET http://books.example/ir-jp/
 * json/login.php?... HTTP/1.1", as sent when http.proxyHost/http.proxyPort point at this server)
 * are served the same way. URLs in answers are absolute: "http://" + the host the request named
 * (its absolute URI's host, else its Host header) + the request's base path + the rest.
 *
 * JSON endpoints: GET <library URL>json/<name>.php?<query>. Every query carries
 *   usr  user name (URL-encoded)        psw  password (URL-encoded, plain, as in accounts.txt)
 *   gst  1 = guest login, else 0        api  client API level (int; read, not checked)
 * Guest login: usr=GUEST or gst=1, allowed when accounts.txt has a line GUEST (psw not checked).
 * Every answer is HTTP 200 with one JSON object holding "status" (int):
 *    1 ok;  -2 bad user or password (every json endpoint checks);  -9 no such id or page;
 *   -1 bad request (missing/invalid parameter); failures hold only status and "message" (String).
 * An unknown json name or files path is HTTP 404 (plain text).
 *
 * json/login.php  usr, psw, gst, api [, did ignored]        (login and library info)
 *   {status:1, isGuest:int 0/1, userName:String, apiVersion:int (library.txt apiVersion, default 1),
 *    rootFolderID:String ("0", the seqID of the rack's root), summaryID:String ("" = no summary),
 *    viewName, subject, summaryURL, agreementURL:String, agreementVersion:int,
 *    homeSeqID:String, homeFolderID:String (bookID of the home folder, "" = root), homeFolderName:String,
 *    googleAnalyticsID:String, globalSearchEnabled:int, tapItemActionDefault:int, tapItemActionSelectable:int}
 *   The String/int values (but isGuest, userName, rootFolderID, home*) come from library.txt keys of
 *   the same names; homeFolder there is the home folder's path under rack/ ("" = root).
 *
 * ITEM (one folder or book; keys are the FileInfo columns, plus three URLs):
 *   bookID:String     16 hex digits from the path under rack/ (stable across runs); root = ""
 *   seqID:String      decimal number from the same path; root = "0"
 *   folderID:String   bookID of the folder holding it ("" = root)
 *   folderPath:String "/" + the path of that folder under rack/ ("/" = root)
 *   fileName:String   book: = bookID (content file is files/<fileName>/<fileName>.<extension>);
 *                     folder: the folder's name
 *   extension:String  book: lower-case file extension (pdf, zip, cbz, mp4, rar, cbr); folder: ""
 *   isFolder:int 0/1, isSeparator:int 0, itemCount:int (folder: items directly in it; book: 0),
 *   linkType:int 0, linkURL:String "", linkPkgName:String "", linkClsName:String "",
 *   viewName:String   book: the PDF's Title, else the file name without extension; folder: its name
 *   detail:String     the PDF's Subject or ""         organization:String  the PDF's Author or ""
 *   sortIndex:int     1-based place in its folder (folders first, then names in numeric order)
 *   imageIcon:String  absolute URL of the cover PNG (book: page 1 thumbnail; folder: the cover of
 *                     the first book under it; "" when there is none)
 *   version:long, coverVersion:long  = updateTimeStamp (coverVersion: of the book giving the cover)
 *   isNewItem:int 0, isNewLimit:String "", isNewCover:int 0, authority:int 0,
 *   fileSize:long     bytes of the book file (folder 0)
 *   enablePW:int 0, password:String "",
 *   totalPage:int     PDF pages / ZIP image entries (mp4, rar/cbr and folders 0: no page images)
 *   imageExtension:String  page images: "jpg" for a PDF, "png" or "jpg" for a ZIP ("" no pages)
 *   thumbExtension:String  thumbnails: "png" ("" no pages)
 *   cacheUpdate:String ""
 *   updateTimeStamp:long  seconds since 1970: the book file's time; a folder's newest under it
 *   downloadUrl:String absolute base URL of page images: page n = downloadUrl + "%06d" + "." + ext
 *                      ("" for folders and books without pages)     (-> BookItem.downloadUrl)
 *   thumbUrl:String    absolute base URL of thumbnails: page n = thumbUrl + "%06d" + "." + ext
 *                      ("" likewise)                 (-> BookItem.thumbUrl, read as the thumb base
 *                      by ContentDownloader.downloadThumbs and PageRenderer.downloadPage mode 1)
 *   fileUrl:String     absolute URL of the content file ("" for folders)
 *
 * json/getRackList.php  usr, psw, gst, id (folder bookID, "" = root), api [, did ignored]
 *   {status:1, bookID:String (= id), seqID:String, folderID:String (parent's bookID, "" for root),
 *    viewName:String (folder name; root: library.txt viewName), updateTimeStamp:long (newest under
 *    it; changes when anything under it changes), itemCount:int, items:[ITEM...] (sortIndex order)}
 *   id of a book or unknown id: status -9.
 * json/getPdfInfo.php   usr, psw, gst, api, id (bookID)  ->  {status:1, <every ITEM key>}  (flat)
 * json/getPartsFilesUpdate.php  usr, psw, gst, api, cdt (the app's updateTimeStamp, long), id
 *   {status:1, timeStamp:long (the book's updateTimeStamp), index:int, nombre:int, linkannot:int,
 *    image:String, thumb:String, text:String}: when cdt != timeStamp the flags are 1 and the three
 *    strings list every page "1,2,...,n" (drop all cached parts), else 0 and "".
 * json/getOutline.php    usr, psw, gst, api, id  ->  {status:1, url:String}  url of index.xml
 * json/getNombre.php     usr, psw, gst, api, id  ->  {status:1, url:String}  url of nombre.txt
 * json/getLinkAnnot.php  usr, psw, gst, api, id  ->  {status:1, url:String}  url of linkannot.txt
 * json/getTextInfo.php   usr, psw, gst, id, pg (1-based, default 1), api
 *   {status:1, url:String}  url of page pg's text, ending "%06d.txt" (pg outside 1..totalPage: -9)
 * json/getImageInfo.php  usr, psw, gst, api, id, pg (default 1)
 *   {status:1, url:String}  url of page pg's image = downloadUrl + "%06d." + imageExtension
 * json/getSearchResult.php  usr, psw, gst, api, id (folder or book bookID, "" = whole rack),
 *     tp (search type; read, not used), q (word, URL-encoded), sr (first row, default 0),
 *     row (rows, default 30)
 *   {status:1, total:int (books with a hit), result:[{id:String (bookID), title:String (viewName),
 *    pageCount:int (pages with the word), wordCount:int (times found), viewPage:int (first page
 *    with the word), viewText:String (that page's text)}...]}: one row per book holding q in its
 *    page texts, case-insensitive, books in rack order; empty q: total 0, result [].
 * json/setFigure.php  usr, psw, gst, api, id (bookID), fig (the book's pen figures as JSON)
 *   {status:1}: keeps fig as that user's figures of the book (-1 without fig)
 *
 * Files (no credentials): <library URL>files/<bookID>/...
 *   <bookID>.<extension>   the book file as it is (= files/<fileName>/<fileName>.<extension>)
 *   index.xml       outline as an Apple plist in the viewer's own index.xml form (SplitPdfDocument):
 *                   <plist version="1.0"><key>Kids</key><array><dict><key>depth</key><integer>d
 *                   </integer><key>pageNumber</key><integer>p (1-based, 0 = none)</integer><key>
 *                   title</key><string>t</string>[<key>Kids</key><array>...</array>]</dict>...
 *                   </array></plist>, tab-indented; no outline / not a PDF: an empty Kids array
 *   nombre.txt      page labels: "S<TAB>first number" then "page<TAB>label" for each page whose
 *                   label is not the running decimal number (DocumentMainView reads it)
 *   linkannot.txt   "page<TAB>left,top,right,bottom<TAB>target[<TAB>uri]": box in 0..10000 of
 *                   the page's longer side, y from the top; target = 1-based page, or -1 for a URI
 *   text/%06d.txt   page text, UTF-8 (ZIP pages: empty)
 *   images/%06d.png|jpg|jpeg   page image, longer side 1024 px, format by the extension asked
 *   thumbs/%06d.png|jpg|jpeg   thumbnail, longer side 200 px
 *   thumbs/cover.png|jpg       cover = page 1 thumbnail (folder: its first book's cover)
 * ==============================================================================================
 */
package libraryserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The stand-in library server; see the comment at the top of this file for the protocol. */
public final class LibraryServer {

	// endpoint names (json/<name>.php)
	static final String LOGIN = "login";
	static final String RACK_LIST = "getRackList";
	static final String PDF_INFO = "getPdfInfo";
	static final String PARTS_UPDATE = "getPartsFilesUpdate";
	static final String OUTLINE = "getOutline";
	static final String NOMBRE = "getNombre";
	static final String LINK_ANNOT = "getLinkAnnot";
	static final String TEXT_INFO = "getTextInfo";
	static final String IMAGE_INFO = "getImageInfo";
	static final String SEARCH = "getSearchResult";
	static final String FIGURE = "setFigure";

	// status values
	static final int OK = 1;
	static final int BAD_REQUEST = -1;
	static final int BAD_LOGIN = -2;
	static final int NOT_FOUND = -9;

	private static final Pattern JSON_PATH = Pattern.compile("^(.*/)json/([A-Za-z0-9_]+)\\.php$");
	private static final Pattern FILES_PATH = Pattern.compile("^(.*/)files/([0-9a-f]{16})/(.+)$");
	private static final Pattern PAGE_FILE = Pattern.compile("^(text|images|thumbs)/(\\d{1,9})\\.([a-z]+)$");
	private static final Pattern COVER_FILE = Pattern.compile("^thumbs/cover\\.(png|jpg|jpeg)$");

	private final Library library;
	/** The pen figures uploaded per user and book (json/setFigure.php), as the app sent them. */
	final Map<String, String> figures = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private final HttpServer server;
	private final ExecutorService executor;
	private volatile boolean verbose;

	private LibraryServer(Library library, HttpServer server, ExecutorService executor) {
		this.library = library;
		this.server = server;
		this.executor = executor;
	}

	/** Starts serving libraryFolder on 127.0.0.1:port (0 = any free port). */
	public static LibraryServer start(File libraryFolder, int port) throws IOException {
		if (!new File(libraryFolder, "rack").isDirectory()) {
			throw new IOException("not a library folder (no rack/): " + libraryFolder);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		AtomicInteger count = new AtomicInteger();
		ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "library-server-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		LibraryServer s = new LibraryServer(new Library(libraryFolder), http, executor);
		http.createContext("/", s::handle);
		http.setExecutor(executor);
		http.start();
		return s;
	}

	/** The port it listens on. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:&lt;port&gt;/ (any base path under it serves the same library). */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Prints each request line to System.err when on. */
	public void setVerbose(boolean on) {
		verbose = on;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: LibraryServer <library folder> [port]");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		LibraryServer s = start(new File(args[0]), port);
		s.setVerbose(true);
		System.out.println(s.url());
		System.out.flush();
	}

	// ------------------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			URI uri = ex.getRequestURI();
			if (verbose) {
				System.err.println(method + " " + uri);
			}
			if (!method.equals("GET") && !method.equals("HEAD")) {
				send(ex, 405, "text/plain; charset=utf-8", BookData.utf8("GET only\n"));
				return;
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Matcher m = JSON_PATH.matcher(path);
			if (m.matches()) {
				Map<String, Object> answer = json(m.group(2), hostOf(ex) + m.group(1), query(uri.getRawQuery()));
				if (answer == null) {
					send(ex, 404, "text/plain; charset=utf-8", BookData.utf8("no such endpoint\n"));
				} else {
					send(ex, 200, "application/json; charset=utf-8", BookData.utf8(Json.write(answer)));
				}
				return;
			}
			m = FILES_PATH.matcher(path);
			if (m.matches() && file(ex, m.group(2), m.group(3))) {
				return;
			}
			send(ex, 404, "text/plain; charset=utf-8", BookData.utf8("not found\n"));
		} catch (Exception e) {
			if (verbose) {
				e.printStackTrace();
			}
			try {
				send(ex, 500, "text/plain; charset=utf-8", BookData.utf8("error: " + e + "\n"));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** "http://host[:port]" the request named. */
	private String hostOf(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		if (uri.getRawAuthority() != null) {
			return "http://" + uri.getRawAuthority();
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && !host.isEmpty()) {
			return "http://" + host;
		}
		return "http://127.0.0.1:" + port();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return q;
		}
		for (String part : raw.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = decode(eq < 0 ? part : part.substring(0, eq));
			String v = eq < 0 ? "" : decode(part.substring(eq + 1));
			q.putIfAbsent(k, v);
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ------------------------------------------------------------------------------ JSON answers

	private static Map<String, Object> status(int status, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		if (message != null) {
			m.put("message", message);
		}
		return m;
	}

	/** The answer of json/&lt;name&gt;.php, or null for an unknown name. base ends with "/". */
	private Map<String, Object> json(String name, String base, Map<String, String> q) throws IOException {
		switch (name) {
		case LOGIN:
		case RACK_LIST:
		case PDF_INFO:
		case PARTS_UPDATE:
		case OUTLINE:
		case NOMBRE:
		case LINK_ANNOT:
		case TEXT_INFO:
		case IMAGE_INFO:
		case SEARCH:
		case FIGURE:
			break;
		default:
			return null;
		}
		Library.Login login = library.checkLogin(q.get("usr"), q.get("psw"), q.get("gst"));
		if (!login.ok) {
			return status(BAD_LOGIN, "bad user or password");
		}
		Library.Tree tree = library.scan();
		if (name.equals(LOGIN)) {
			return loginAnswer(tree, login);
		}
		String id = q.getOrDefault("id", "");
		Library.Node node = tree.byId.get(id);
		if (name.equals(RACK_LIST)) {
			if (node == null || !node.isFolder) {
				return status(NOT_FOUND, "no such folder: " + id);
			}
			return rackList(node, base);
		}
		if (name.equals(SEARCH)) {
			if (node == null) {
				return status(NOT_FOUND, "no such folder: " + id);
			}
			return search(node, q, base);
		}
		if (node == null || node.isFolder) {
			return status(NOT_FOUND, "no such book: " + id);
		}
		BookData data = BookData.of(node.file);
		String files = base + "files/" + node.id + "/";
		Map<String, Object> m = status(OK, null);
		switch (name) {
		case FIGURE:
			if (q.get("fig") == null) {
				return status(BAD_REQUEST, "no fig");
			}
			figures.put(q.get("usr") + "/" + node.id, q.get("fig"));
			return m;
		case PDF_INFO:
			m.putAll(item(node, base));
			return m;
		case PARTS_UPDATE: {
			long timeStamp = Library.timeStampOf(node);
			long cdt;
			try {
				cdt = Long.parseLong(q.getOrDefault("cdt", "0").trim());
			} catch (NumberFormatException e) {
				return status(BAD_REQUEST, "bad cdt");
			}
			boolean changed = cdt != timeStamp;
			StringBuilder pages = new StringBuilder();
			for (int p = 1; changed && p <= data.totalPage; p++) {
				pages.append(p == 1 ? "" : ",").append(p);
			}
			m.put("timeStamp", timeStamp);
			m.put("index", changed ? 1 : 0);
			m.put("nombre", changed ? 1 : 0);
			m.put("linkannot", changed ? 1 : 0);
			m.put("image", pages.toString());
			m.put("thumb", pages.toString());
			m.put("text", pages.toString());
			return m;
		}
		case OUTLINE:
			m.put("url", files + "index.xml");
			return m;
		case NOMBRE:
			m.put("url", files + "nombre.txt");
			return m;
		case LINK_ANNOT:
			m.put("url", files + "linkannot.txt");
			return m;
		case TEXT_INFO:
		case IMAGE_INFO: {
			int pg;
			try {
				pg = Integer.parseInt(q.getOrDefault("pg", "1").trim());
			} catch (NumberFormatException e) {
				return status(BAD_REQUEST, "bad pg");
			}
			if (pg < 1 || pg > data.totalPage) {
				return status(NOT_FOUND, "no such page: " + pg);
			}
			m.put("url", name.equals(TEXT_INFO) ? files + "text/" + page6(pg) + ".txt"
					: files + "images/" + page6(pg) + "." + data.imageExtension());
			return m;
		}
		default:
			return null;
		}
	}

	private static String page6(int page) {
		return String.format("%06d", page);
	}

	private Map<String, Object> loginAnswer(Library.Tree tree, Library.Login login) {
		Map<String, String> info = library.info();
		Library.Node home = tree.root;
		String homePath = info.getOrDefault("homeFolder", "").trim();
		if (!homePath.isEmpty()) {
			Library.Node n = tree.byId.get(Library.idOf(homePath));
			if (n != null && n.isFolder) {
				home = n;
			}
		}
		Map<String, Object> m = status(OK, null);
		m.put("isGuest", login.guest ? 1 : 0);
		m.put("userName", login.user);
		m.put("apiVersion", intOf(info, "apiVersion", 1));
		m.put("rootFolderID", tree.root.seqId);
		m.put("summaryID", info.getOrDefault("summaryID", ""));
		m.put("viewName", info.getOrDefault("viewName", ""));
		m.put("subject", info.getOrDefault("subject", ""));
		m.put("summaryURL", info.getOrDefault("summaryURL", ""));
		m.put("agreementURL", info.getOrDefault("agreementURL", ""));
		m.put("agreementVersion", intOf(info, "agreementVersion", 0));
		m.put("homeSeqID", home.seqId);
		m.put("homeFolderID", home.id);
		m.put("homeFolderName", home == tree.root ? info.getOrDefault("viewName", "") : home.name);
		m.put("googleAnalyticsID", info.getOrDefault("googleAnalyticsID", ""));
		m.put("globalSearchEnabled", intOf(info, "globalSearchEnabled", 0));
		m.put("tapItemActionDefault", intOf(info, "tapItemActionDefault", 0));
		m.put("tapItemActionSelectable", intOf(info, "tapItemActionSelectable", 0));
		return m;
	}

	private static int intOf(Map<String, String> info, String key, int def) {
		try {
			return Integer.parseInt(info.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Map<String, Object> rackList(Library.Node folder, String base) throws IOException {
		Map<String, Object> m = status(OK, null);
		m.put("bookID", folder.id);
		m.put("seqID", folder.seqId);
		m.put("folderID", folder.parent == null ? "" : folder.parent.id);
		m.put("viewName", folder.parent == null ? library.info().getOrDefault("viewName", "") : folder.name);
		m.put("updateTimeStamp", Library.timeStampOf(folder));
		m.put("itemCount", folder.children.size());
		List<Object> items = new ArrayList<>();
		for (Library.Node n : folder.children) {
			items.add(item(n, base));
		}
		m.put("items", items);
		return m;
	}

	/** The ITEM object of a folder or book (see the protocol comment). */
	private Map<String, Object> item(Library.Node n, String base) throws IOException {
		BookData data = n.isFolder ? null : BookData.of(n.file);
		int totalPage = data == null ? 0 : data.totalPage;
		long timeStamp = Library.timeStampOf(n);
		String files = base + "files/" + n.id + "/";
		Library.Node coverBook = coverBook(n);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bookID", n.id);
		m.put("seqID", n.seqId);
		m.put("folderID", n.parent == null ? "" : n.parent.id);
		m.put("folderPath", n.parent == null ? "/" : "/" + n.parent.relPath);
		m.put("fileName", n.isFolder ? n.name : n.id);
		m.put("extension", n.ext);
		m.put("isFolder", n.isFolder ? 1 : 0);
		m.put("isSeparator", 0);
		m.put("itemCount", n.isFolder ? n.children.size() : 0);
		m.put("linkType", 0);
		m.put("linkURL", "");
		m.put("linkPkgName", "");
		m.put("linkClsName", "");
		m.put("viewName", n.isFolder ? n.name
				: (data != null && !data.title.isEmpty() ? data.title : Library.baseNameOf(n.name)));
		m.put("detail", data == null ? "" : data.subject);
		m.put("sortIndex", n.sortIndex);
		m.put("imageIcon", coverBook == null ? "" : files + "thumbs/cover.png");
		m.put("organization", data == null ? "" : data.author);
		m.put("version", timeStamp);
		m.put("isNewItem", 0);
		m.put("isNewLimit", "");
		m.put("coverVersion", coverBook == null ? 0L : Library.timeStampOf(coverBook));
		m.put("isNewCover", 0);
		m.put("authority", 0);
		m.put("fileSize", n.isFolder ? 0L : n.file.length());
		m.put("enablePW", 0);
		m.put("password", "");
		m.put("totalPage", totalPage);
		m.put("imageExtension", data == null ? "" : data.imageExtension());
		m.put("thumbExtension", data == null ? "" : data.thumbExtension());
		m.put("cacheUpdate", "");
		m.put("updateTimeStamp", timeStamp);
		m.put("downloadUrl", totalPage > 0 ? files + "images/" : "");
		m.put("thumbUrl", totalPage > 0 ? files + "thumbs/" : "");
		m.put("fileUrl", n.isFolder ? "" : files + n.id + "." + n.ext);
		return m;
	}

	/** The book whose first page is the cover of n: n itself, or a folder's first book with pages. */
	private static Library.Node coverBook(Library.Node n) throws IOException {
		for (Library.Node b : Library.booksUnder(n)) {
			if (BookData.of(b.file).totalPage > 0) {
				return b;
			}
		}
		return null;
	}

	private Map<String, Object> search(Library.Node scope, Map<String, String> q, String base) throws IOException {
		String word = q.getOrDefault("q", "").trim();
		int sr;
		int rows;
		try {
			sr = Integer.parseInt(q.getOrDefault("sr", "0").trim());
			rows = Integer.parseInt(q.getOrDefault("row", "30").trim());
		} catch (NumberFormatException e) {
			return status(BAD_REQUEST, "bad sr or row");
		}
		List<Object> hits = new ArrayList<>();
		if (!word.isEmpty()) {
			String upperWord = word.toUpperCase(Locale.ROOT);
			for (Library.Node b : Library.booksUnder(scope)) {
				BookData data = BookData.of(b.file);
				int pageCount = 0;
				int wordCount = 0;
				int viewPage = 0;
				for (int p = 1; p <= data.pageTexts.size(); p++) {
					String text = data.pageTexts.get(p - 1).toUpperCase(Locale.ROOT);
					int found = 0;
					for (int at = text.indexOf(upperWord); at >= 0; at = text.indexOf(upperWord, at + upperWord.length())) {
						found++;
					}
					if (found > 0) {
						pageCount++;
						wordCount += found;
						if (viewPage == 0) {
							viewPage = p;
						}
					}
				}
				if (pageCount > 0) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("id", b.id);
					row.put("title", item(b, base).get("viewName"));
					row.put("pageCount", pageCount);
					row.put("wordCount", wordCount);
					row.put("viewPage", viewPage);
					row.put("viewText", data.pageTexts.get(viewPage - 1));
					hits.add(row);
				}
			}
		}
		Map<String, Object> m = status(OK, null);
		m.put("total", hits.size());
		int from = Math.max(0, Math.min(sr, hits.size()));
		int to = Math.max(from, Math.min(hits.size(), from + Math.max(0, rows)));
		m.put("result", new ArrayList<>(hits.subList(from, to)));
		return m;
	}

	// ------------------------------------------------------------------------------ files

	/** Serves files/&lt;id&gt;/&lt;rest&gt;; false when there is no such file. */
	private boolean file(HttpExchange ex, String id, String rest) throws IOException {
		Library.Tree tree = library.scan();
		Library.Node node = tree.byId.get(id);
		if (node == null) {
			return false;
		}
		Matcher cover = COVER_FILE.matcher(rest);
		if (cover.matches()) {
			Library.Node book = coverBook(node);
			if (book == null) {
				return false;
			}
			String format = cover.group(1);
			byte[] bytes = BookData.of(book.file).pageImage(1, true, format);
			if (bytes == null) {
				return false;
			}
			send(ex, 200, imageType(format), bytes);
			return true;
		}
		if (node.isFolder) {
			return false;
		}
		BookData data = BookData.of(node.file);
		if (rest.equals(node.id + "." + node.ext)) {
			send(ex, 200, contentType(node.ext), Files.readAllBytes(node.file.toPath()));
			return true;
		}
		switch (rest) {
		case "index.xml":
			send(ex, 200, "application/xml; charset=utf-8", BookData.utf8(data.indexXml));
			return true;
		case "nombre.txt":
			send(ex, 200, "text/plain; charset=utf-8", BookData.utf8(data.nombre));
			return true;
		case "linkannot.txt":
			send(ex, 200, "text/plain; charset=utf-8", BookData.utf8(data.linkAnnot));
			return true;
		default:
			break;
		}
		Matcher m = PAGE_FILE.matcher(rest);
		if (!m.matches()) {
			return false;
		}
		int page = Integer.parseInt(m.group(2));
		String kind = m.group(1);
		String ext = m.group(3);
		if (page < 1 || page > data.totalPage) {
			return false;
		}
		if (kind.equals("text")) {
			if (!ext.equals("txt")) {
				return false;
			}
			send(ex, 200, "text/plain; charset=utf-8", BookData.utf8(data.pageTexts.get(page - 1)));
			return true;
		}
		if (!ext.equals("png") && !ext.equals("jpg") && !ext.equals("jpeg")) {
			return false;
		}
		byte[] bytes = data.pageImage(page, kind.equals("thumbs"), ext);
		if (bytes == null) {
			return false;
		}
		send(ex, 200, imageType(ext), bytes);
		return true;
	}

	private static String imageType(String ext) {
		return ext.equals("png") ? "image/png" : "image/jpeg";
	}

	private static String contentType(String ext) {
		switch (ext) {
		case "pdf":
			return "application/pdf";
		case "zip":
		case "cbz":
			return "application/zip";
		case "mp4":
			return "video/mp4";
		default:
			return "application/octet-stream";
		}
	}
}
