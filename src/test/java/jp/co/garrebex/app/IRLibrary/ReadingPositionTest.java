/*
 * Checks that the page reached in a four-page book is written back to the shelf item and to the
 * app's stored book when the reader is left. It is checked for both the back key and the bookshelf
 * button. The volume keys turn the pages, and each key is followed by a settle so the turn
 * completes before the next one.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The page read is kept: the back key and the close button go back to the shelf with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class ReadingPositionTest {
	@Test
	public void bookReopensAtThePageLeftByBackOrClose() throws Exception {
		ShadowChoreographer.setPaused(true);
		((AppGlobal)RuntimeEnvironment.getApplication()).preferences.saveBoolean("curlMode", false);
		AppHost.writePdf(new File(AppHost.localHome(), "story.pdf"), new String[] { "1", "2", "3", "4" });
		AppHost host = new AppHost();
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "story");
		// Two volume-up presses move forward from page 1 to page 3, the value asserted after
		// leaving.
		for (int i = 0; i < 2; i++) {
			reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			host.settle(300, 5000);
		}
		// Both the down and the up of the back key are sent, as a real press would send them.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle(300, 5000);
		BookShelfViewActivity shelf = (BookShelfViewActivity)host.top();
		assertEquals(3, AppHost.shelfItem(shelf, "story").lastReadPage);
		// The page is checked twice, once on the shelf's own item and once on the copy the app
		// finds by bookId.
		assertEquals(3, shelf.app.findBook(AppHost.shelfItem(shelf, "story").bookId).lastReadPage);

		DocumentViewActivity again = host.openBook(shelf, "story");
		// Reopening starts at the stored page 3.
		assertEquals(3, again.documentView.currentPage);
		// Volume down goes back one page, 3 to 2, and the bookshelf button must keep that 2.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		host.settle(300, 5000);
		host.click(R.id.view_button_bookshelf);
		assertEquals(2, AppHost.shelfItem((BookShelfViewActivity)host.top(), "story").lastReadPage);
	}
}
