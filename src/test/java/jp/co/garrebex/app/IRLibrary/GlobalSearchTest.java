/*
 * Tests the search across the library from the shelf, against a library AppHost serves from a
 * folder holding guide.pdf and Fruit/notes.pdf. It checks the hits' texts and highlight offsets,
 * and that a tap opens the reader at the hit's page. It also checks that repeated book openings
 * leave few files open, that the search keeps to the folder being shown, and that an unreachable
 * library gives a toast and no hits. The sample library is served again after each test.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import jp.TorviVex.SideBooks.DocumentView.ImageDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The search across the library (BookGlobalSearchActivity) from the shelf, on a library made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class GlobalSearchTest {
	AppHost host = new AppHost();
	BookShelfViewActivity shelf;

	@Before
	public void startOnTheLibrary() throws Exception {
		// With the Choreographer paused, frame callbacks do not run by themselves; they run only
		// when the test advances them.
		ShadowChoreographer.setPaused(true);
		File rack = new File(AppHost.serveLibraryOf(), "rack");
		AppHost.writePdf(new File(rack, "guide.pdf"), new String[] {"Guide", "Bananas and apples"});
		AppHost.writePdf(new File(rack, "Fruit/notes.pdf"), new String[] {"Notes one", "Notes two\nbananas"});
		shelf = (BookShelfViewActivity)host.startApp();
	}

	@After
	public void sampleLibraryAgain() throws Exception {
		// Serving is static and outlives this test, so later tests get stubs/library back.
		AppHost.serveLibrary(new File("stubs/library"));
	}

	private ListView find(String word) throws Exception {
		BookGlobalSearchActivity search = (BookGlobalSearchActivity)host.click(R.id.bookShelfSearchButton);
		search.searchEditText.setText(word);
		host.click(R.id.bookSearchview_button_find);
		return search.getListView();
	}

	// Returns the start offset of the first background-colour highlight in the hit row's text.
	private static int highlightAt(ListView list, int row) {
		SpannableString text = ((SearchResultItem)list.getItemAtPosition(row)).spannableInfo;
		return text.getSpanStart(text.getSpans(0, text.length(), BackgroundColorSpan.class)[0]);
	}

	@Test
	public void hitsShowTheirTextAndATapOpensTheBookAtTheHitsPage() throws Exception {
		ListView hits = find("bananas");
		assertTrue(host.texts().containsAll(Arrays.asList("notes", "Notes two bananas ", "guide", "Bananas and apples ")));
		// "Notes two bananas " puts "bananas" after "Notes two ", at offset 10. In "Bananas and
		// apples " it starts at 0, so the match ignores case.
		assertEquals(10, highlightAt(hits, 0));
		assertEquals(0, highlightAt(hits, 1));

		// the tap opens the reader on the hit's library book, in a folder the shelf has not opened, at the hit's page
		hits.performItemClick(hits.getChildAt(0), 0, 0);
		assertTrue(host.settleUntil(() -> host.top() instanceof DocumentViewActivity, 20000));
		DocumentViewActivity reader = (DocumentViewActivity)host.top();
		// Waits for a rendered page bitmap wider than 1 pixel, not just a placeholder.
		assertTrue(host.settleUntil(() -> reader.documentView.curPageBitmap != null && reader.documentView.curPageBitmap.getWidth() > 1, 30000));
		assertEquals("notes", reader.bookItem.viewName);
		assertEquals(2, reader.documentView.currentPage);

		// each opening reads the size of the page it opens on and closes the page's image file
		int open = AppHost.openFiles();
		for (int i = 0; i < 30; i++) {
			new ImageDocument().open(reader, reader.bookItem);
		}
		assertTrue(AppHost.openFiles() - open < 15);
	}

	@Test
	public void theSearchKeepsToTheFolderShown() throws Exception {
		host.tapItem(shelf, "Fruit");
		// Waits for the Fruit folder's listing to finish, so the search starts inside that folder.
		host.settleUntil(() -> shelf.fetchTask == null, 20000);
		find("bananas");
		assertEquals(1, ((BookGlobalSearchActivity)host.top()).getListView().getCount());
		assertTrue(host.texts().contains("notes"));
	}

	@Test
	public void aLibraryOutOfReachIsTold() throws Exception {
		// Setting the HTTP proxy port to 1 makes the library request fail.
		System.setProperty("http.proxyPort", "1");
		assertEquals(0, find("bananas").getCount());
		assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
	}
}
