package libraryserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * What the stand-in serves for one book file, computed from the file: page count, names, page
 * texts, index.xml, nombre.txt, linkannot.txt, and page images / thumbnails drawn on request.
 * A PDF is read with PDFBox; a ZIP's image entries are its pages; an mp4 has no pages.
 * Kept per file and dropped when the file's time or size changes.
 */
final class BookData {
	/** longest side of a page image, in pixels */
	static final int IMAGE_SIZE = 1024;
	/** longest side of a thumbnail, in pixels (the viewer's own thumbnails are 200x200 at most) */
	static final int THUMB_SIZE = 200;

	final File file;
	final String ext;
	final long lastModified;
	final long length;
	int totalPage;
	String title = "";
	String subject = "";
	String author = "";
	/** page texts, one per page (empty for ZIP pages) */
	List<String> pageTexts = Collections.emptyList();
	/** ZIP image entry names in page order */
	List<String> zipEntries = Collections.emptyList();
	String indexXml = "";
	String nombre = "";
	String linkAnnot = "";

	private static final Map<String, BookData> CACHE = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	private BookData(File file) {
		this.file = file;
		this.ext = Library.extensionOf(file.getName());
		this.lastModified = file.lastModified();
		this.length = file.length();
	}

	static BookData of(File file) throws IOException {
		String key = file.getAbsolutePath();
		BookData data = CACHE.get(key);
		if (data != null && data.lastModified == file.lastModified() && data.length == file.length()) {
			return data;
		}
		data = new BookData(file);
		data.load();
		CACHE.put(key, data);
		return data;
	}

	boolean isPdf() {
		return ext.equals("pdf");
	}

	boolean isZip() {
		return ext.equals("zip") || ext.equals("cbz");
	}

	/** Extension of page images: "jpg" for a PDF, the first entry's ("png"/"jpg") for a ZIP. */
	String imageExtension() {
		if (isZip() && !zipEntries.isEmpty()) {
			String e = Library.extensionOf(zipEntries.get(0));
			return e.equals("png") ? "png" : "jpg";
		}
		return totalPage > 0 ? "jpg" : "";
	}

	/** Extension of thumbnails: "png" for a book with pages. */
	String thumbExtension() {
		return totalPage > 0 ? "png" : "";
	}

	private void load() throws IOException {
		if (isPdf()) {
			loadPdf();
		} else if (isZip()) {
			loadZip();
		}
		if (!isPdf()) {
			List<String> texts = new ArrayList<>();
			for (int i = 0; i < totalPage; i++) {
				texts.add("");
			}
			pageTexts = texts;
			indexXml = plistStart() + "<key>Kids</key>\n<array>\n</array>\n</plist>\n";
			nombre = "S\t1\n";
			linkAnnot = "";
		}
	}

	// ---------------------------------------------------------------- PDF

	private void loadPdf() throws IOException {
		try (PDDocument doc = Loader.loadPDF(file)) {
			totalPage = doc.getNumberOfPages();
			PDDocumentInformation info = doc.getDocumentInformation();
			if (info != null) {
				title = nz(info.getTitle());
				subject = nz(info.getSubject());
				author = nz(info.getAuthor());
			}
			List<String> texts = new ArrayList<>();
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setLineSeparator("\n");
			for (int p = 1; p <= totalPage; p++) {
				stripper.setStartPage(p);
				stripper.setEndPage(p);
				texts.add(stripper.getText(doc));
			}
			pageTexts = texts;
			indexXml = outlineXml(doc);
			nombre = nombreText(doc);
			linkAnnot = linkAnnotText(doc);
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	private static String plistStart() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n";
	}

	/** index.xml in the viewer's own format (SplitPdfDocument.isAvailable / writeOutline). */
	private static String outlineXml(PDDocument doc) throws IOException {
		StringBuilder sb = new StringBuilder(plistStart());
		PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
		PDOutlineItem first = outline == null ? null : outline.getFirstChild();
		if (first != null) {
			writeOutline(doc, first, 0, sb);
		} else {
			sb.append("<key>Kids</key>\n<array>\n</array>\n");
		}
		sb.append("</plist>\n");
		return sb.toString();
	}

	private static void writeOutline(PDDocument doc, PDOutlineItem item, int depth, StringBuilder sb) throws IOException {
		String prefix = "\t".repeat(depth + 1);
		sb.append(prefix).append("<key>Kids</key>\n");
		sb.append(prefix).append("<array>\n");
		for (; item != null; item = item.getNextSibling()) {
			// 1-based page; 0 when the entry has no page
			PDPage page = item.findDestinationPage(doc);
			int pageNumber = page == null ? 0 : doc.getPages().indexOf(page) + 1;
			sb.append(prefix).append("\t<dict>\n");
			sb.append(prefix).append("\t\t<key>depth</key>\n");
			sb.append(prefix).append("\t\t<integer>").append(depth).append("</integer>\n");
			sb.append(prefix).append("\t\t<key>pageNumber</key>\n");
			sb.append(prefix).append("\t\t<integer>").append(pageNumber).append("</integer>\n");
			sb.append(prefix).append("\t\t<key>title</key>\n");
			sb.append(prefix).append("\t\t<string>").append(escapeXml(nz(item.getTitle()))).append("</string>\n");
			PDOutlineItem child = item.getFirstChild();
			if (child != null) {
				writeOutline(doc, child, depth + 1, sb);
			}
			sb.append(prefix).append("\t</dict>\n");
		}
		sb.append(prefix).append("</array>\n");
	}

	/** The viewer's escaping: the five XML specials, and every char above 0x7e as &amp;#N;. */
	private static String escapeXml(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&apos;");
				break;
			default:
				if (c > 0x7e) {
					b.append("&#").append((int) c).append(';');
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/**
	 * nombre.txt from the PDF's page labels, in the form DocumentMainView reads: "S&lt;TAB&gt;n" sets
	 * the number of the first unnamed page (shown as "nP", counting on over unnamed pages only),
	 * "page&lt;TAB&gt;label" names a page. A page whose label is the plain decimal number the count
	 * reaches stays unnamed; any other label is written out. No labels: "S&lt;TAB&gt;1".
	 */
	private String nombreText(PDDocument doc) throws IOException {
		PDDocumentCatalog catalog = doc.getDocumentCatalog();
		PDPageLabels labels = catalog.getPageLabels();
		if (labels == null) {
			return "S\t1\n";
		}
		String[] byIndex = labels.getLabelsByPageIndices();
		int start = 1;
		for (String l : byIndex) {
			if (l != null && l.matches("[1-9][0-9]{0,8}")) {
				start = Integer.parseInt(l);
				break;
			}
		}
		StringBuilder named = new StringBuilder();
		int count = start;
		for (int i = 0; i < totalPage && i < byIndex.length; i++) {
			String l = byIndex[i] == null ? "" : byIndex[i].replace('\t', ' ').replace('\n', ' ').trim();
			if (l.equals(String.valueOf(count))) {
				count++;
			} else if (!l.isEmpty()) {
				named.append(i + 1).append('\t').append(l).append('\n');
			} else {
				count++;
			}
		}
		return "S\t" + start + "\n" + named;
	}

	/**
	 * linkannot.txt as SplitPdfDocument.getPageLinks makes links and DocumentMainView reads them:
	 * "page&lt;TAB&gt;left,top,right,bottom&lt;TAB&gt;target[&lt;TAB&gt;text]" with the box in 0..10000 of the
	 * page's longer side, y from the top; target is the 1-based page of a GoTo link, or -1 with
	 * text = the URI of a URI link.
	 */
	private String linkAnnotText(PDDocument doc) throws IOException {
		StringBuilder sb = new StringBuilder();
		PDDocumentCatalog catalog = doc.getDocumentCatalog();
		for (int p = 1; p <= totalPage; p++) {
			PDPage page = doc.getPage(p - 1);
			PDRectangle box = page.getCropBox();
			float w = box.getWidth();
			float h = box.getHeight();
			float longer = Math.max(w, h);
			for (PDAnnotation annotation : page.getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink)) {
					continue;
				}
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				PDRectangle r = link.getRectangle();
				if (r == null) {
					continue;
				}
				PDDestination dest = link.getDestination();
				String text = "";
				PDAction action = link.getAction();
				if (dest == null && action instanceof PDActionGoTo) {
					dest = ((PDActionGoTo) action).getDestination();
				}
				if (action instanceof PDActionURI) {
					text = nz(((PDActionURI) action).getURI());
				}
				if (dest instanceof PDNamedDestination) {
					dest = catalog.findNamedDestinationPage((PDNamedDestination) dest);
				}
				int target = -1;
				if (dest instanceof PDPageDestination) {
					PDPageDestination pd = (PDPageDestination) dest;
					int index = pd.getPage() != null ? doc.getPages().indexOf(pd.getPage()) : pd.getPageNumber();
					target = index + 1;
				}
				if (target <= 0 || target > totalPage) {
					target = -1;
				}
				float x0 = r.getLowerLeftX() - box.getLowerLeftX();
				float y0 = r.getLowerLeftY() - box.getLowerLeftY();
				float x1 = r.getUpperRightX() - box.getLowerLeftX();
				float y1 = r.getUpperRightY() - box.getLowerLeftY();
				if (!(x1 - x0 > 0 && y1 - y0 > 0 && (target > 0 || !text.isEmpty()))) {
					continue;
				}
				int left = (int) (x0 * 10000 / longer);
				int top = (int) ((h - y1) * 10000 / longer);
				int right = (int) (x1 * 10000 / longer);
				int bottom = (int) ((h - y0) * 10000 / longer);
				sb.append(p).append('\t').append(left).append(',').append(top).append(',').append(right).append(',')
						.append(bottom).append('\t').append(target);
				if (!text.isEmpty()) {
					sb.append('\t').append(text.replace('\t', ' '));
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- ZIP

	private void loadZip() throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(file)) {
			zip.stream().forEach(e -> {
				if (e.isDirectory()) {
					return;
				}
				String name = e.getName();
				int dot = name.lastIndexOf('.');
				if (dot <= 0) {
					return;
				}
				if (Library.ZIP_IMAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT))) {
					names.add(name);
				}
			});
		}
		// page order as the viewer's ZipDocument: padded numbers, ignoring case
		names.sort((a, b) -> Library.padNumbers(a).compareToIgnoreCase(Library.padNumbers(b)));
		zipEntries = names;
		totalPage = names.size();
	}

	// ---------------------------------------------------------------- page images

	/**
	 * A page image (thumb false) or thumbnail (thumb true) of a 1-based page, encoded as "png" or
	 * "jpg"/"jpeg"; null when the page does not exist.
	 */
	byte[] pageImage(int page, boolean thumb, String format) throws IOException {
		if (page < 1 || page > totalPage) {
			return null;
		}
		String key = page + "/" + thumb + "/" + format;
		byte[] bytes = images.get(key);
		if (bytes == null) {
			BufferedImage img = draw(page, thumb ? THUMB_SIZE : IMAGE_SIZE);
			if (img == null) {
				return null;
			}
			bytes = encode(img, format);
			images.put(key, bytes);
		}
		return bytes;
	}

	private BufferedImage draw(int page, int size) throws IOException {
		if (isPdf()) {
			try (PDDocument doc = Loader.loadPDF(file)) {
				PDRectangle box = doc.getPage(page - 1).getCropBox();
				float longer = Math.max(box.getWidth(), box.getHeight());
				return new PDFRenderer(doc).renderImage(page - 1, size / longer);
			}
		}
		if (isZip()) {
			try (ZipFile zip = new ZipFile(file)) {
				ZipEntry entry = zip.getEntry(zipEntries.get(page - 1));
				BufferedImage src;
				try (InputStream in = zip.getInputStream(entry)) {
					src = ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
				}
				if (src == null) {
					return null;
				}
				return scale(src, size);
			}
		}
		return null;
	}

	/** Scales down (never up) so the longer side is at most size. */
	private static BufferedImage scale(BufferedImage src, int size) {
		int w = src.getWidth();
		int h = src.getHeight();
		double f = Math.min(1.0, (double) size / Math.max(w, h));
		int nw = Math.max(1, (int) Math.round(w * f));
		int nh = Math.max(1, (int) Math.round(h * f));
		BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, nw, nh, null);
		g.dispose();
		return out;
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (format.equals("png")) {
			ImageIO.write(img, "png", out);
		} else {
			// JPEG has no alpha: draw onto white
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
			g.drawImage(img, 0, 0, null);
			g.dispose();
			ImageIO.write(rgb, "jpg", out);
		}
		return out.toByteArray();
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
