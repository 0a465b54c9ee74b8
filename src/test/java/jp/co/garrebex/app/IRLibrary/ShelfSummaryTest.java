/*
 * Serves a one-book library and appends summaryID and summaryURL lines to its library.txt, then
 * starts the shelf through AppHost and follows the summary WebView through three steps in order.
 * First it checks the summary's first load. Then a tapped book link must request
 * DocumentViewActivity for that book. Last, the language button must switch serverSection and load
 * the summary again, before the shelf button hides it.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

/** The library's summary page over the shelf, its links to books, the language switch. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSummaryTest {
	static final String SUMMARY = "http://books.example/summary.html";
	AppHost host = new AppHost();

	@After
	public void sampleLibraryAgain() throws Exception {
		// This test serves a folder of its own, so the sample library is served again for the
		// tests after it.
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void theSummaryShowsOverTheShelfItsBookLinksOpenTheBookAndTheLanguageSwitchesTheLibrary() throws Exception {
		File library = AppHost.serveLibraryOf("welcome.pdf");
		Files.write(new File(library, "library.txt").toPath(), ("summaryID\t1\nsummaryURL\t" + SUMMARY + "\n").getBytes(), StandardOpenOption.APPEND);
		BookShelfViewActivity shelf = host.startShelf();
		WebView summary = (WebView)shelf.findViewById(R.id.bookShelfSummaryView);
		assertTrue(summary.isShown());
		assertEquals(SUMMARY, shadowOf(summary).getLastLoadedUrl());

		// a link naming a book, followed as the page's link is tapped
		BookItem welcome = AppHost.shelfItem(shelf, "Welcome Guide");
		shadowOf(summary).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, SUMMARY));
		// Returning true means the client takes the link itself; the file parameter carries the
		// bookId that the request checked below must hold.
		assertTrue(shadowOf(summary).getWebViewClient().shouldOverrideUrlLoading(summary, SUMMARY + "?file=" + welcome.bookId + "&plainid=true"));
		IntentForResult request = host.settleUntilRequested(DocumentViewActivity.class, 30000);
		assertEquals(welcome.bookId, ((BookItem)request.intent.getSerializableExtra("bookItemBean")).bookId);
		host.settle(2500, 10000);
		assertNull(summary.getTag());

		// the other language's library, with its summary
		summary.loadUrl("about:blank");
		int section = shelf.app.serverSection;
		host.click(R.id.bookShelfLanguageButton);
		host.shelfLoaded();
		assertNotEquals(section, shelf.app.serverSection);
		// The about:blank load before the switch gives this check its meaning: without it, the
		// last loaded URL would still be SUMMARY from the first load.
		assertEquals(SUMMARY, shadowOf(summary).getLastLoadedUrl());

		host.click(R.id.bookShelfSummaryShelfButton);
		assertFalse(summary.isShown());
		assertEquals(View.VISIBLE, shelf.shelfView.getVisibility());
	}
}
