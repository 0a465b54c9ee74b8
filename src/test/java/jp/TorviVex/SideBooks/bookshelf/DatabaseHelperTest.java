/*
 * Round-trips one BookItem through a DatabaseHelper on test.db: upsertFileInfo stores it,
 * queryFileInfosByFolder finds it by section and folder id, and the BookItem(Cursor) constructor
 * reads its columns back. A second upsert of the read-back item, which now carries its real row
 * id, must update that row, not add another.
 */
package jp.TorviVex.SideBooks.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private DatabaseHelper db;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(context, "test.db");
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void savedItemComesBackInItsFolder() {
		BookItem item = new BookItem();
		// With row id -1 the first upsert inserts, and it must return the new positive row id.
		item.rowId = -1;
		item.sectionId = 1;
		item.bookId = "b1";
		item.folderId = "root";
		item.viewName = "Title";
		item.fileName = "book";
		item.extension = "pdf";
		item.totalPage = 12;
		item.lastReadPage = 3;
		long rowId = db.upsertFileInfo(item);
		assertTrue(rowId > 0);

		Cursor cur = db.queryFileInfosByFolder(1, "root");
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		BookItem back = new BookItem(cur);
		cur.close();
		assertEquals(rowId, back.rowId);
		assertEquals("b1", back.bookId);
		assertEquals("Title", back.viewName);
		assertEquals("book", back.fileName);
		assertEquals("pdf", back.extension);
		assertEquals(12, back.totalPage);
		assertEquals(3, back.lastReadPage);

		// The reader saves the item again under its row id when the book is closed.
		back.lastReadPage = 7;
		db.upsertFileInfo(back);
		cur = db.queryFileInfosByFolder(1, "root");
		// A count of 1 shows that the second upsert matched the existing row by its id.
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals(7, new BookItem(cur).lastReadPage);
		cur.close();
	}
}
