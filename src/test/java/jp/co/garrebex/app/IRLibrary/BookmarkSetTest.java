/*
 * Drives the bookmark sets of one two-page local book through an AppHost-run app under
 * Robolectric, checking the texts on screen and the list counts. The setup opens the book, opens
 * its bookmark list, adds a mark to the current page, switches to the set list and adds a second
 * set. The tests then rename, select and delete sets through long-press menus and dialogs, and one
 * checks the database after a deletion.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

/** Bookmark sets (ScenarioActivity) opened from a book's bookmark list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class BookmarkSetTest {
	// JUnit makes a new test object for each test method, so each test gets its own host and
	// activity stack.
	AppHost host = new AppHost();

	@Before
	public void openTheSets() throws Exception {
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide", "Second page"});
		host.startApp();
		host.openBook(host.openLocalShelf(), "guide");
		host.click(R.id.view_button_bookmark);
		host.click(R.id.bookMarkview_button_additem);
		host.click(R.id.bookMarkview_button_change);
		// After these clicks the set list has two sets: "New bookmark set 001", which holds the
		// one mark, and an empty "New bookmark set 002".
		host.click(R.id.scenarioview_button_additem);
	}

	// Opens the long-press menu of the row at this list position, picks its first item, fills the
	// dialog's name and memo fields and confirms.
	private void edit(int row, String name, String memo) throws Exception {
		host.longPressRow(row);
		host.dialogItem(0);
		host.typeInDialog(name, memo);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void makeRenameSelectAndDeleteASet() throws Exception {
		assertTrue(host.texts().containsAll(Arrays.asList("New bookmark set 001", "New bookmark set 002")));
		edit(1, "Trip", "to the sea");
		assertTrue(host.texts().containsAll(Arrays.asList("Trip", "to the sea")));

		BookMarkActivity marks = (BookMarkActivity)host.tapRow(1);
		assertTrue(host.texts().contains("Trip"));
		// The newly selected set has no marks yet; switching back to row 0 shows the set that
		// holds the mark made in setup.
		assertEquals(0, marks.getListView().getCount());
		host.click(R.id.bookMarkview_button_change);
		host.tapRow(0);
		assertTrue(host.texts().contains("New bookmark set 001"));
		assertEquals(1, marks.getListView().getCount());

		host.click(R.id.bookMarkview_button_change);
		host.longPressRow(1);
		host.dialogItem(1);
		// Item 1 of a set's long-press menu deletes it, so two sets become one.
		assertEquals(1, ((ScenarioActivity)host.top()).getListView().getCount());
		assertFalse(host.texts().contains("Trip"));
	}

	@Test
	public void deletingTheSelectedSetDropsItsMarksAndTheListFallsBackToTheFirstSet() throws Exception {
		BookMarkActivity marks = (BookMarkActivity)host.tapRow(1);
		host.click(R.id.bookMarkview_button_additem);
		// Keeps the id of the selected set so its marks can still be looked up in the database
		// after the set is gone.
		int selected = marks.appGlobal.scenarioId;
		host.click(R.id.bookMarkview_button_change);
		host.longPressRow(1);
		host.dialogItem(1);
		host.click(R.id.bookShelfBackButton);

		assertTrue(host.texts().contains("New bookmark set 001"));
		assertEquals(1, marks.getListView().getCount());
		// Queries marks by the deleted set's id in the current server section; zero rows means the
		// marks went with the set.
		Cursor left = new DatabaseHelper(marks, marks.appGlobal.databaseName).queryBookMarks(marks.appGlobal.serverSection, selected);
		assertEquals(0, left.getCount());
	}

	@Test
	public void anEmptyNameLeavesTheSetAsItWasAndNewSetsTakeTheFirstFreeNumber() throws Exception {
		// With an empty name the row keeps "New bookmark set 002" and the memo is not stored
		// either.
		edit(1, "", "memo");
		assertTrue(host.texts().contains("New bookmark set 002"));
		assertFalse(host.texts().contains("memo"));

		host.click(R.id.scenarioview_button_additem);
		host.longPressRow(1);
		host.dialogItem(1);
		host.click(R.id.scenarioview_button_additem);
		// Trace: adding gives 001, 002, 003; deleting row 1 removes 002; the next add takes the
		// first free number, 002, and appends it, giving 001, 003, 002. subList(2, 5) skips the
		// two texts shown ahead of the rows.
		assertEquals(Arrays.asList("New bookmark set 001", "New bookmark set 003", "New bookmark set 002"), host.texts().subList(2, 5));
	}
}
