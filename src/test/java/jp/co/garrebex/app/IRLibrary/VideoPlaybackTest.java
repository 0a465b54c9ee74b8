/*
 * Plays video items through AppHost under Robolectric's video shadow. The three items are a clip
 * written into the app's local home and opened from the local shelf, a clip in the rack of a
 * library served from a temp folder, and a file that holds no video. The first test checks that
 * the control panel hides itself, that the place is kept over pause and resume, and that the item
 * is handed back to the shelf. The last test must close the player with the app's message.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/** Video items opened from the shelf: a file of the local shelf and one the library streams. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class VideoPlaybackTest {
	AppHost host = new AppHost();

	@After
	public void sampleLibraryAgain() throws Exception {
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void localVideoPlaysShowsAndHidesControlsKeepsItsPlaceAndReturnsTheItem() throws Exception {
		host.startApp();
		AppGlobal app = (AppGlobal)host.top().getApplication();
		Files.write(new File(app.localHomePath, "clip.mp4").toPath(), mp4());
		BookShelfViewActivity shelf = host.openLocalShelf();
		VideoViewActivity player = (VideoViewActivity)host.tapItem(shelf, "clip");

		assertEquals(mp4().length, host.playVideo(player.video).length);
		ShadowVideoView video = shadowOf(player.video);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertNull(player.pd);
		assertEquals(View.VISIBLE, player.controlPanel.getVisibility());
		// Idling three seconds runs the delayed work that hides the panel; a touch on backPanel
		// must then bring it back.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, player.controlPanel.getVisibility());
		player.backPanel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.controlPanel.getVisibility());

		player.video.seekTo(1500);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
		// Moving to 0 between pause and resume checks that resume restores the 1500 saved at
		// pause, not the player's current position.
		player.video.seekTo(0);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(player);
		host.playVideo(player.video);
		assertEquals(1500, player.video.getCurrentPosition());

		host.click(R.id.view_button_back);
		assertSame(shelf, host.top());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals("clip", ((BookItem)shadowOf(player).getResultIntent().getSerializableExtra("bookItemBean")).fileName);
	}

	@Test
	public void libraryVideoIsStreamedFromTheLibrary() throws Exception {
		File library = Files.createTempDirectory("library").toFile();
		new File(library, "rack").mkdirs();
		Files.copy(new File("stubs/library/accounts.txt").toPath(), new File(library, "accounts.txt").toPath());
		Files.write(new File(library, "rack/clip.mp4").toPath(), mp4());
		AppHost.serveLibrary(library);
		BookShelfViewActivity shelf = (BookShelfViewActivity)host.startApp();
		VideoViewActivity player = (VideoViewActivity)host.tapItem(shelf, "clip");

		// Here the bytes must match in full, not only in length as in the local test, and the
		// video URI must end in .mp4.
		assertArrayEquals(mp4(), host.playVideo(player.video));
		assertTrue(shadowOf(player.video).getVideoURIString().endsWith(".mp4"));
		assertEquals(ShadowVideoView.START, shadowOf(player.video).getCurrentVideoState());
	}

	@Test
	public void videoThatCannotBePlayedClosesWithTheAppsMessage() throws Exception {
		host.startApp();
		AppGlobal app = (AppGlobal)host.top().getApplication();
		Files.write(new File(app.localHomePath, "broken.mp4").toPath(), "no video".getBytes());
		BookShelfViewActivity shelf = host.openLocalShelf();
		VideoViewActivity player = (VideoViewActivity)host.tapItem(shelf, "broken");

		host.playVideo(player.video);
		assertSame(shelf, host.top());
		// The message is checked as literal English text here, where StartFromLauncherTest
		// compares it with R.string.msg_Download_faled.
		assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
	}

	// an MP4 file as small as it can be: its file type box and a movie box with a movie header of one second
	private static byte[] mp4() {
		// The buffer holds 24 bytes of ftyp (size, type, major brand, minor version 0x200, two
		// compatible brands), 8 bytes of moov header and 108 bytes of mvhd: 140 bytes in all.
		ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
		b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
		b.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
		// Version and flags, creation and modification times are 0; timescale 1000 and duration
		// 1000 give 1000 / 1000 = one second; rate is 1.0 in 16.16, volume 1.0 in 8.8, then 10
		// reserved bytes.
		b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000).putInt(0x10000).putShort((short)0x100).put(new byte[10]);
		int[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
		for (int m : matrix) {
			b.putInt(m);
		}
		// These are the 24 reserved bytes, then next track ID 1, making 8 + 20 + 16 + 36 + 28 =
		// 108 bytes of mvhd.
		b.put(new byte[24]).putInt(1);
		return b.array();
	}
}
