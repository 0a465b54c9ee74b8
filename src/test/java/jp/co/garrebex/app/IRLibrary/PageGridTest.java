/*
 * Checks the page thumbnail grid that BookThumbActivity opens from the reader, with AppHost's
 * surface shadows so the reader's views can be created. A three-page PDF is written to the local
 * home, opened from the local shelf and moved to page two with the seek bar before the grid is
 * opened. The test checks the cell labels, the marked cell, and that repeated ThumbLoader runs
 * don't keep files open. It also checks that a tap does nothing on the first cell and returns to
 * the reader on the tapped page. The second test writes a nombre.txt into the book's source folder
 * and checks that its entry changes the labels.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The thumbnail grid of the pages (BookThumbActivity) opened from the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class PageGridTest {
	AppHost host = new AppHost();

	@Test
	public void theGridShowsThePagesMarksTheCurrentOneAndATapJumpsThere() throws Exception {
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide", "Second", "Third"});
		host.startApp();
		DocumentViewActivity reader = host.openBook(host.openLocalShelf(), "guide");
		// Seek bar progress 1 is page 2, so grid cell 2 (cell 0 being the first slot) is the one
		// expected to be marked.
		host.drag((SeekBar)reader.findViewById(R.id.seekBar), 1);
		BookThumbActivity pages = (BookThumbActivity)host.click(R.id.view_button_thumb);
		host.focus();
		GridView grid = pages.grid;
		// The sublist skips the first two texts on screen and keeps the three labels of the page
		// cells.
		assertEquals(Arrays.asList("1P", "2P", "3P"), host.texts().subList(2, 5));
		// the first cell is the cover's slot; the page read is marked; each page shows its thumbnail
		assertEquals(0xffcccccc, ((ColorDrawable)grid.getChildAt(2).getBackground()).getColor());
		for (int cell = 1; cell <= 3; cell++) {
			ImageView image = (ImageView)grid.getChildAt(cell).findViewById(R.id.ThumbItemRowImageView);
			assertNotNull(image.getDrawable());
			assertNull("loaded from the page's thumbnail file", image.getTag());
		}
		// each pass of the loader closes the thumbnail files it reads
		int open = AppHost.openFiles();
		for (int pass = 0; pass < 20; pass++) {
			for (int cell = 1; cell <= 3; cell++) {
				// Each image gets a tag again, for example "000001" for cell 1, so every
				// ThumbLoader run has three thumbnails to read.
				grid.getChildAt(cell).findViewById(R.id.ThumbItemRowImageView).setTag(String.format("%1$06d", cell));
			}
			new ThumbLoader(pages, grid).run();
		}
		// Twenty passes read sixty thumbnail files, so growth of fewer than 20 open files shows
		// they are closed after reading.
		assertTrue(AppHost.openFiles() - open < 20);

		// A tap on cell 0 must leave the grid on top.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.settle(300, 20000);
		assertSame(pages, host.top());
		// A tap on cell 3 must return to the same reader, which then shows 3/3.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		host.settle(300, 20000);
		host.focus();
		assertSame(reader, host.top());
		assertTrue(host.texts().contains("3/3"));
	}

	@Test
	public void pageNamesEndingInABlankLineLabelTheGrid() throws Exception {
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide", "Second", "Third"});
		host.startApp();
		DocumentViewActivity reader = host.openBook(host.openLocalShelf(), "guide");
		// The entry line "2\tIntro" followed by a blank line is expected to give the labels 1P,
		// Intro, 2P.
		Files.write(new File(reader.bookItem.sourcePath, "nombre.txt").toPath(), "2\tIntro\n\n".getBytes());
		host.click(R.id.view_button_thumb);
		host.focus();
		assertEquals(Arrays.asList("1P", "Intro", "2P"), host.texts().subList(2, 5));
	}
}
