/*
 * Tests the table of contents of a three-page book whose outline has "Start" at page 1 and "Fruit"
 * at page 2, with "Bananas" and "Cherries" one level below Fruit. The contents screen is reached
 * through the reader's thumbnail screen. The tests expand and collapse Fruit, jump to the reader
 * from a child row, and check that an unreadable index.xml is deleted and leaves an empty list.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The table of contents (BookIndexActivity) of a book with a two-level outline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class ContentsTest {
	AppHost host = new AppHost();
	DocumentViewActivity reader;

	@Before
	public void openGuide() throws Exception {
		// Each outline entry is "title@page"; a leading space puts the entry one level deeper.
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide", "Bananas", "Cherries"},
				"Start@1", "Fruit@2", " Bananas@2", " Cherries@3");
		host.startApp();
		reader = host.openBook(host.openLocalShelf(), "guide");
	}

	// the reader's Pages button opens the thumbnails first; their Index button the contents
	private ListView openContents() throws Exception {
		host.click(R.id.view_button_thumb);
		// The check lets this work whether Pages opens the thumbnails or goes straight to the
		// contents.
		if (host.top() instanceof BookThumbActivity) {
			host.click(R.id.bookThumbview_button_index);
		}
		return ((BookIndexActivity)host.top()).getListView();
	}

	// getChildAt counts visible row views, which match list positions while the list is short and
	// unscrolled. settle then waits for the list to rebuild.
	private void toggle(ListView list, int row) throws Exception {
		list.getChildAt(row).findViewById(R.id.indexItemRow_BtnExpander).performClick();
		host.settle(300, 20000);
	}

	@Test
	public void levelsOpenAndCloseAndATapJumpsToThePage() throws Exception {
		ListView list = openContents();
		assertEquals(Arrays.asList("Back", "Pages", "Start", "Fruit (2)"), host.texts());
		toggle(list, 1);
		assertEquals(Arrays.asList("Start", "Fruit (2)", "Bananas", "Cherries"), host.texts().subList(2, 6));
		// Child rows are indented by 40 pixels of left padding.
		assertEquals(40, list.getChildAt(3).getPaddingLeft());
		toggle(list, 1);
		assertEquals(2, list.getCount());
		toggle(list, 1);
		// With Fruit open again, row 3 is Cherries, whose page is 3.
		host.tapRow(3);
		host.focus();
		assertSame(reader, host.top());
		assertTrue(host.texts().contains("3/3"));
	}

	@Test
	public void anUnreadableContentsFileIsDroppedAndTheListStaysEmpty() throws Exception {
		File index = new File(reader.bookItem.sourcePath, "index.xml");
		// The first broken file has a depth that is not a number and the second is cut-off XML.
		// Each must give zero rows and be deleted, and Back returns to the reader for the next
		// round.
		for (String broken : new String[] {"<plist><key>Kids</key><array><dict><key>depth</key><integer>one</integer></dict></array></plist>",
				"<plist><key>Kids</key><array>"}) {
			Files.write(index.toPath(), broken.getBytes());
			assertEquals(0, openContents().getCount());
			assertFalse(index.exists());
			host.click(R.id.bookIndexview_button_back);
			host.focus();
		}
	}
}
