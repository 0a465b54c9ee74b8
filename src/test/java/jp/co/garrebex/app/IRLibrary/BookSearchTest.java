/*
 * Tests the in-book search against a three-page PDF written into the local home folder and opened
 * in DocumentViewActivity from the local shelf; the reader's search button then opens
 * BookSearchActivity. find types a word and presses the find button. speak stands in for the
 * speech recognizer by answering the activity's result request with the given phrases. The tests
 * cover page hits and jumping back, page names from nombre.txt, spoken phrases, blank input,
 * misses, Enter and the highlighted excerpt.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Search in the book (BookSearchActivity) opened from the reader, by typing and by voice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class BookSearchTest {
	AppHost host = new AppHost();
	DocumentViewActivity reader;
	BookSearchActivity search;

	@Before
	public void openTheSearch() throws Exception {
		// Page 3's filler of twelve 27-character lines puts well over 300 characters after "pie",
		// so the excerpt checked at the end is never cut short by the page's end.
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Apples and pears", "No fruit here",
				"A long page\nwith an APPLE pie recipe\n" + "flour and butter and sugar\n".repeat(12)});
		host.startApp();
		reader = host.openBook(host.openLocalShelf(), "guide");
		search = (BookSearchActivity)host.click(R.id.view_button_search);
	}

	private ListView find(String word) throws Exception {
		search.searchField.setText(word);
		host.click(R.id.bookSearchview_button_find);
		return search.getListView();
	}

	// the recognizer's part: answers the app's speech request with these phrases
	private void speak(String... phrases) throws Exception {
		search.findViewById(R.id.bookSearchview_button_speak).performClick();
		// The speak button must have started a recognize-speech request for a result; this takes
		// that request off the application's queue.
		IntentForResult asked = shadowOf(search.getApplication()).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(phrases))));
		host.settle(300, 20000);
	}

	@Test
	public void aWordListsThePagesHoldingItAndATapJumpsThere() throws Exception {
		ListView hits = find("apple");
		// Matching ignores case: "Apples" on page 1 and "APPLE" on page 3 give two rows, labelled
		// 1P and 3P.
		assertEquals(2, hits.getCount());
		assertTrue(host.texts().containsAll(Arrays.asList("1P", "Apples and pears ", "3P")));
		// Row 1 is page 3; tapping it returns to the same reader, whose counter then reads 3/3.
		host.tapRow(1);
		host.focus();
		assertSame(reader, host.top());
		assertTrue(host.texts().contains("3/3"));
	}

	@Test
	public void aPageNameBeyondTheLastPageLeavesTheNamesBeforeIt() throws Exception {
		// Each line holds a page number, a tab and a name; 9 lies past the last of the 3 pages.
		Files.write(new File(reader.bookItem.sourcePath, "nombre.txt").toPath(), "1\tIntro\n9\tNine\n".getBytes());
		search.finish();
		host.settle(300, 5000);
		search = (BookSearchActivity)host.click(R.id.view_button_search);
		find("apple");
		assertTrue(host.texts().containsAll(Arrays.asList("Intro", "2P")));
	}

	@Test
	public void oneSpokenPhraseIsSearchedAtOnceSeveralAreOfferedFirst() throws Exception {
		speak("pears");
		assertEquals("pears", search.searchField.getText().toString());
		assertEquals(1, search.getListView().getCount());

		// With two phrases, a choice dialog lists both; item 1 picks fruit, which is found only on
		// page 2.
		speak("butter", "fruit");
		assertTrue(host.texts().containsAll(Arrays.asList("butter", "fruit")));
		host.dialogItem(1);
		assertTrue(host.texts().contains("No fruit here "));
		assertEquals(1, search.getListView().getCount());
	}

	@Test
	public void blankWordsAreNotSearchedMissesAreToldAndTheExcerptHighlightsTheHit() throws Exception {
		find("   ");
		// A blank word starts no search, so no progress dialog is made.
		assertNull(search.progressDialog);

		find("plums");
		assertEquals(0, search.getListView().getCount());
		assertEquals("No matches found.", ShadowToast.getTextOfLatestToast());

		// Enter starts the search too; the excerpt runs from 10 characters before the hit to 300 after it
		search.searchField.setText("pie");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.settle(300, 20000);
		String page = new String(Files.readAllBytes(new File(reader.bookItem.sourcePath, "text/000003.txt").toPath())).replace("\n", " ");
		int at = page.indexOf("pie");
		SearchResult hit = (SearchResult)search.getListView().getItemAtPosition(0);
		// With at as the index of pie, the excerpt is the 310 characters from at-10 to at+300, so
		// the hit mark spans 10 to 13.
		assertEquals(page.substring(at - 10, at + 300), hit.highlight.toString());
		BackgroundColorSpan mark = hit.highlight.getSpans(0, 300, BackgroundColorSpan.class)[0];
		assertEquals(10, hit.highlight.getSpanStart(mark));
		assertEquals(13, hit.highlight.getSpanEnd(mark));
	}
}
