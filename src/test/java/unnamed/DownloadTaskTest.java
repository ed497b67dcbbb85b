/*
 * Two tests. One fixes the order in which CheckInPrefs.resolveFileName picks a saved file's name.
 * The other runs DownloadTask against a loopback server whose Content-Disposition name is
 * ../x.zip, and expects the task to finish without writing the file, storing a completed status or
 * path, or leaving its notification. tearDown stops the server only if a test started one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void resolveFileNamePrefersHeaderThenRedirectThenUrl() {
		// The header's quoted filename wins even with a parameter after it.
		assertEquals("rom.zip", CheckInPrefs.resolveFileName("attachment; filename=\"rom.zip\"; size=3", "http://h/a.zip", null, "http://h/b.zip"));
		// A header with no filename falls back to the second argument, with its query dropped.
		assertEquals("a.zip", CheckInPrefs.resolveFileName("inline", "http://h/d/a.zip?x=1", "http://h/c.zip", "http://h/b.zip"));
		// With nothing earlier, the third argument is used, with its fragment dropped.
		assertEquals("c.zip", CheckInPrefs.resolveFileName(null, null, "http://h/c.zip#top", "http://h/b.zip"));
		// No argument has a last path segment, so the fixed default is returned.
		assertEquals("update.zip", CheckInPrefs.resolveFileName(null, null, "http://h/", "http://h/"));
	}

	@Test
	public void serverNameLeavingTheDownloadFolderIsRefused() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Reported as mounted so that a refusal comes from the file name, not from missing
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] body = new byte[4096];
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"../x.zip\"");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		CheckInPrefs.putString(ctx, CheckInPrefs.KEY_DOWNLOAD_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/rom.zip");

		DownloadTask task = new DownloadTask(ctx);
		task.execute();
		// Up to 1000 rounds of 20 ms, about 20 seconds; idling the main looper runs the task's
		// main-thread completion, which is what sets FINISHED.
		for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		// ../x.zip would land next to the download folder, which is the place checked here.
		assertFalse(new File(CheckInPrefs.getDownloadDir().getParentFile(), "x.zip").exists());
		assertEquals(0, CheckInPrefs.getDownloadDir().list().length);
		assertNotEquals(CheckInPrefs.STATUS_COMPLETE, CheckInPrefs.getDownloadStatus(ctx));
		assertEquals("null", CheckInPrefs.getPrefString(ctx, CheckInPrefs.KEY_DOWNLOAD_PATH));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID));
	}
}
