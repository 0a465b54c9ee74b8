/*
 * Checks that opening a downloaded item sends a tracking event. A LibraryServer serves the sample
 * library, the app connects to it as GUEST and selects it, and AppStartActivity.startViewer opens
 * a book. The newest hit of the activeTracker tracker is then checked field by field.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import libraryserver.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	LibraryServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take a free port, which port() reads back.
		server = LibraryServer.start(new File("stubs/library"), 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void openingAnItemReachesTheTracker() {
		AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();
		// the library's login answer carries its tracking id; selecting the library starts tracking
		int id = app.connectLibrary("http://127.0.0.1:" + server.port() + "/lib/", "GUEST", "", 1, false);
		// connectLibrary returns the new section id, positive on success; selecting that section
		// starts tracking.
		assertTrue(id > 0);
		app.selectServerSection(id);

		BookItem book = new BookItem();
		book.seqId = "12";
		book.viewName = "Welcome";
		book.extension = "pdf";
		book.isDownloaded = true;
		Robolectric.buildActivity(AppStartActivity.class).create().get().startViewer(book);

		List<Map<String, String>> hits = com.google.a.a.a.ak.a(app).trackers.get("activeTracker").hits;
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("UA-00000000-1", hit.get("&tid"));
		assertEquals("event", hit.get("&t"));
		assertEquals("GUEST", hit.get("&ec"));
		assertEquals("BsOpenItem", hit.get("&ea"));
		// The label joins seqId and viewName with a dot. A downloaded item gives type=localFile.
		assertEquals("BsOpenItem(12.Welcome;type=localFile)", hit.get("&el"));
		assertEquals("1", hit.get("&ev"));
		assertEquals(app.getString(R.string.app_name), hit.get("&an"));
	}
}
