/*
 * Checks the shelf's edit mode on a local shelf built from the listed names, where entries such as
 * "Comics/" show up as folders. The tests check items in the grid and in the list and move them
 * into a folder, check all and then none, and delete with confirmation. They also pick items and
 * paste them into another folder, where a name already taken is counted as not moved, and cancel a
 * pick.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Checking items, moving them into a folder, deleting them, picking and pasting them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {
	AppHost host = new AppHost();

	@Test
	public void itemsCheckedOnTheShelfAndInTheListMoveIntoTheFolderChosen() throws Exception {
		BookShelfViewActivity shelf = host.startLocalShelf("a.pdf", "b.pdf", "Comics/", "Novels/");
		host.click(R.id.bookShelfEditButton);
		// a is checked in the grid and b in the list after the switch. A count of 2 shows that
		// checks carry over between the two views.
		AppHost.touch(AppHost.shelfIcon(shelf, "a"), 0);
		host.click(R.id.bookShelfViewTypeButton);
		host.settle(500, 5000);
		AppHost.touch(row(shelf, "b"), 0);
		assertEquals(2, shelf.checkedCount);
		host.click(R.id.bookShelfMoveButton);
		host.clickText("Comics");
		// After the move only the two folders are left on the shelf.
		host.settleUntil(() -> shelf.items.size() == 2, 20000);
		assertEquals(Arrays.asList("Comics", "Novels"), AppHost.shelfNames(shelf));
		assertTrue(new File(shelf.app.localHomePath, "Comics/a.pdf").isFile());
		assertTrue(new File(shelf.app.localHomePath, "Comics/b.pdf").isFile());
	}

	@Test
	public void checkAllChecksEveryItemThenNoneAndCheckedOrSingleItemsAreDeletedOnceConfirmed() throws Exception {
		BookShelfViewActivity shelf = host.startLocalShelf("a.pdf", "b.pdf", "Comics/c.pdf");
		host.click(R.id.bookShelfEditButton);
		host.click(R.id.bookShelfCheckAllButton);
		// Check all counts 3: a, b and the Comics folder. The c.pdf inside the folder is not
		// counted.
		assertEquals(3, shelf.checkedCount);
		host.click(R.id.bookShelfCheckAllButton);
		assertEquals(0, shelf.checkedCount);

		AppHost.touch(AppHost.shelfIcon(shelf, "a"), 0);
		host.click(R.id.bookShelfDeleteButton);
		// The confirmation lists each checked name on its own line.
		assertTrue(host.texts().contains("a\n"));
		host.clickText(shelf.getString(R.string.btn_delete));
		assertEquals(Arrays.asList("b", "Comics"), AppHost.shelfNames(shelf));
		assertFalse(new File(shelf.app.localHomePath, "a.pdf").exists());

		// the item menu's delete, for a folder with what it holds
		AppHost.touch(AppHost.shelfIcon(shelf, "Comics"), 700);
		host.settle(500, 5000);
		host.clickText(shelf.getString(R.string.btn_delete));
		// Delete is pressed twice: first the item menu's entry, then the confirmation. The folder
		// goes with the file it holds.
		host.clickText(shelf.getString(R.string.btn_delete));
		assertEquals(Arrays.asList("b"), AppHost.shelfNames(shelf));
		assertFalse(new File(shelf.app.localHomePath, "Comics").exists());
	}

	@Test
	public void pickedItemsArePastedIntoAnotherFolderCountingThoseThatCannotBeAndACancelledPickMovesNothing() throws Exception {
		BookShelfViewActivity shelf = host.startLocalShelf("a.pdf", "b.pdf", "Novels/b.pdf");
		host.click(R.id.bookShelfEditButton);
		AppHost.touch(AppHost.shelfIcon(shelf, "a"), 0);
		AppHost.touch(AppHost.shelfIcon(shelf, "b"), 0);
		host.click(R.id.bookShelfPickButton);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.bookShelfPasteBar).getVisibility());
		// Touching Novels while the paste bar shows opens the folder, which already holds a b.pdf.
		AppHost.touch(AppHost.shelfIcon(shelf, "Novels"), 0);
		host.shelfLoaded();
		host.click(R.id.bookShelfEditButton);
		// a is moved but b clashes with Novels/b.pdf. So one item is counted as not moved, and the
		// home folder keeps its b.pdf.
		assertEquals("1 item(s) could not be moved.", ShadowToast.getTextOfLatestToast());
		// The shelf now shows Novels, holding a and its own b.
		assertEquals(Arrays.asList("a", "b"), AppHost.shelfNames(shelf));
		assertTrue(new File(shelf.app.localHomePath, "Novels/a.pdf").isFile());
		assertTrue(new File(shelf.app.localHomePath, "b.pdf").isFile());
		assertEquals(View.GONE, shelf.findViewById(R.id.bookShelfPasteBar).getVisibility());

		host.click(R.id.bookShelfEditButton);
		AppHost.touch(AppHost.shelfIcon(shelf, "a"), 0);
		host.click(R.id.bookShelfPickButton);
		// Cancelling the pick empties selectedItems, hides the paste bar and sets the edit
		// button's label back to btn_edit.
		host.click(R.id.bookShelfCancelButton);
		assertTrue(shelf.app.selectedItems.isEmpty());
		assertEquals(View.GONE, shelf.findViewById(R.id.bookShelfPasteBar).getVisibility());
		assertEquals(shelf.getString(R.string.btn_edit), ((TextView)shelf.findViewById(R.id.bookShelfEditButton)).getText().toString());
	}

	// the list's row of the item
	private static View row(BookShelfViewActivity shelf, String name) {
		// Looks among the list's direct children for the view whose tag is a list position, and
		// whose BookItem there has this viewName.
		return AppHost.findView(shelf.listView, View.class, v -> v.getParent() == shelf.listView
				&& ((BookItem)shelf.listView.getItemAtPosition((Integer)v.getTag())).viewName.equals(name));
	}
}
