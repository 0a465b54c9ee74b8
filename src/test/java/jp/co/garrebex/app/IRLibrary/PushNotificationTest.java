/*
 * Checks the push message path against a LibraryServer started on a free port before each test and
 * stopped after it. A GCM receive intent with short and long texts and a link is passed to
 * GCMBroadcastReceiver, which must start GCMIntentService. The service is then run and the
 * background loopers are drained. The notification posted under the id R.string.app_name is
 * checked for its texts and for a content intent that opens AppStartActivity with the link.
 * Following that intent must lead to the shelf, logged in to the server named in the link.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gcm.GCMBroadcastReceiver;
import libraryserver.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	LibraryServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 makes the server take a free port, which port() reads back for the link and the
		// final check.
		server = LibraryServer.start(new File("stubs/library"), 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void messageShowsNotificationOpeningTheLink() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The server address is URI-encoded into the server query parameter, so the link carries
		// this test server's address.
		String link = "http://open.backshelf.jp/?server=" + Uri.encode("http://127.0.0.1:" + server.port() + "/lib/");
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.addCategory(app.getPackageName());
		message.putExtra("from", "1234");
		message.putExtra("collapse_key", "news");
		// msgShort is expected as the ticker and msgLong as the content text, while uri becomes
		// the data of the tap intent.
		message.putExtra("msgType", "1");
		message.putExtra("msgShort", "A new book");
		message.putExtra("msgLong", "A new book is on the shelf.");
		message.putExtra("uri", link);

		// the receiver hands the message to the app's GCMIntentService
		new GCMBroadcastReceiver().onReceive(app, message);
		// The receiver must hand the message on by starting GCMIntentService, which is read from
		// the application's started services.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is created and run for start id 1 with the intent the receiver built.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Every looper except the main one is idled, so work queued there finishes before the
		// notification is read.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}

		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the id R.string.app_name; it is null if nothing was
		// posted with that id.
		Notification notification = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(notification);
		assertEquals("A new book", notification.tickerText.toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("A new book is on the shelf.", shadowOf(notification).getContentText().toString());

		// getSavedIntent shows the intent the PendingIntent would send on a tap.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppStartActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Uri.parse(link), tap.getData());

		// tapping: AppStartActivity logs in to the link's library and opens its shelf
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, tap).create().start().get();
		Intent next = null;
		// Polls at most 200 times, sleeping 50 ms each time, and idles the main looper until a
		// next activity is started, since the login answer comes from the server over the network.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertEquals(BookShelfViewActivity.class.getName(), next.getComponent().getClassName());
		// serverURL having the test server's port shows the app took its library from the link.
		assertEquals(server.port(), Uri.parse(((AppGlobal)app).serverURL).getPort());
	}
}
