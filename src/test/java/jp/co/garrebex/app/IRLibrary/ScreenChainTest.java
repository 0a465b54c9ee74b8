package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reader's chain between its screens: the thumbnails' Index button (-2) and the contents'
 * Pages button (-3) go through the reader to the other screen, Back (0) returns without a jump,
 * and the reader's Pages button opens the one of the two used last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class ScreenChainTest {
	AppHost host = new AppHost();

	@Test
	public void thumbnailsAndContentsHandOverThroughTheReaderWhichRemembersTheLastOne() throws Exception {
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide", "Second"}, "Start@1");
		host.startApp();
		DocumentViewActivity reader = host.openBook(host.openLocalShelf(), "guide");

		assertTrue(host.click(R.id.view_button_thumb) instanceof BookThumbActivity);
		assertTrue(host.click(R.id.bookThumbview_button_index) instanceof BookIndexActivity);
		assertTrue(host.click(R.id.bookIndexview_button_thumb) instanceof BookThumbActivity);
		assertSame(reader, host.click(R.id.bookThumbview_button_back));
		assertTrue(host.click(R.id.view_button_thumb) instanceof BookThumbActivity);
		assertTrue(host.click(R.id.bookThumbview_button_index) instanceof BookIndexActivity);
		assertSame(reader, host.click(R.id.bookIndexview_button_back));
		host.focus();
		assertTrue(host.texts().contains("1/2"));
		assertTrue(host.click(R.id.view_button_thumb) instanceof BookIndexActivity);
		assertEquals(4, host.stack.size());
	}
}
