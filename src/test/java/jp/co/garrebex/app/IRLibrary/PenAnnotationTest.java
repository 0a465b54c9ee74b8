/*
 * Checks pen annotation on a two-page PDF read with sliding pages. Strokes drawn in figure-editing
 * mode are counted both in the view's stroke list for page 0 and in the book store's figure rows.
 * Then one stroke is reverted, the rest are cleared, and one more is drawn. After the editor is
 * closed and the book is reopened from the shelf, the single stroke left must be reloaded and
 * drawn in red only where it was made. storedFigures and red are the helpers for these two checks.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;

import java.io.File;
import java.util.List;

import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Pen strokes drawn on a page, undone and cleared, kept with the book and drawn again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class PenAnnotationTest {
	AppHost host = new AppHost();

	private int storedFigures(DocumentViewActivity reader) {
		// Counts this book's figure rows under the app's server section; the cursor is closed so
		// repeated counts leave nothing open.
		Cursor figures = reader.bookStore.queryFigures(reader.appGlobal.serverSection, reader.bookItem.bookId);
		int count = figures.getCount();
		figures.close();
		return count;
	}

	private static boolean red(int color) {
		// For example, (230, 40, 40) counts as red, while (230, 100, 40) does not, because its
		// green is 80 or more.
		return Color.red(color) > 200 && Color.green(color) < 80 && Color.blue(color) < 80;
	}

	@Test
	public void strokesAreSavedUndoneClearedAndDrawnAgainOnReopening() throws Exception {
		ShadowChoreographer.setPaused(true);
		((AppGlobal)RuntimeEnvironment.getApplication()).preferences.saveBoolean("curlMode", false);
		AppHost.writePdf(new File(AppHost.localHome(), "notes.pdf"), new String[] { "one", "two" });
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "notes");
		DocumentMainView view = reader.documentView;
		host.click(R.id.view_button_figure);
		assertTrue(view.figureEditing);
		// A horizontal stroke from (60,300) to (260,300); the second one runs 50 px lower.
		AppHost.stroke(view, 60, 300, 260, 300, 5);
		AppHost.stroke(view, 60, 350, 260, 350, 5);
		// Both strokes are in the list and the store at once, before the editor closes, so each
		// stroke is saved as it is drawn.
		assertEquals(2, ((List<?>)view.annotStrokes.get(0)).size());
		assertEquals(2, storedFigures(reader));
		// Revert takes off only the last stroke, from both the list and the store.
		host.click(R.id.view_button_figure_revert);
		assertEquals(1, ((List<?>)view.annotStrokes.get(0)).size());
		assertEquals(1, storedFigures(reader));
		// Delete clears every stroke of the page in both places.
		host.click(R.id.view_button_figure_delete);
		assertEquals(0, ((List<?>)view.annotStrokes.get(0)).size());
		assertEquals(0, storedFigures(reader));
		// This stroke at y 250 is the only one left when the book is reopened.
		AppHost.stroke(view, 60, 250, 260, 250, 5);
		host.click(R.id.view_button_figure_close);
		assertFalse(view.figureEditing);

		host.click(R.id.view_button_bookshelf);
		DocumentViewActivity again = host.openBook((BookShelfViewActivity)host.top(), "notes");
		// Waits for the reopened reader's page bitmap to be drawn before the strokes and pixels
		// are checked.
		host.settleUntil(() -> again.documentView.curPageBitmap.getWidth() > 1, 30000);
		assertEquals(1, ((List<?>)again.documentView.annotStrokes.get(0)).size());
		// the stroke is drawn over the page where it was drawn, nowhere else
		assertTrue(red(host.screen().getPixel(160, 250)));
		// The stroke at y 300 was deleted, so no red may be drawn there.
		assertFalse(red(host.screen().getPixel(160, 300)));
	}
}
