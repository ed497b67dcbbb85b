/*
 * Tests downloading a ROM upgrade from the Updates page (pager position 4) against a local
 * RomDbServer. setUp points CheckInPrefs at the server, sets the Build fields, mounts external
 * storage and runs one announce check-in synchronously, so the upgrade and its mirrors are stored
 * before any activity starts. Each test opens the Updates page, picks a mirror radio button and
 * taps the download button. It then polls the stored download status, idling the main looper
 * between short sleeps, and checks the download notification, the page's status text and the file
 * on disk.
 */
package com.solmeno.romdb.devtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import romdb.RomDbServer;
import unnamed.AnnounceHelper;
import unnamed.CheckInPrefs;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	/**
	 * The byte length of the upgrade file: 262144 = 256 × 1024.
	 */
	private static final int SIZE = 262144;

	private RomDbServer server;
	private Context ctx;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = new RomDbServer();
		server.start();
		CheckInPrefs.putString(ctx, CheckInPrefs.KEY_SERVER_URL, server.checkInUrl());
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "DevROM-1.0");
		// DEVICE is set alongside DISPLAY; both are static final fields, so reflection is needed.
		ReflectionHelpers.setStaticField(Build.class, "DEVICE", "robolectric");
		// Downloads need mounted external storage; the last test unmounts it to check that a
		// download is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real check-in stores DevROM 1.0 as current and 1.1 with its mirrors as the upgrade
		AnnounceHelper.announce(ctx, server.checkInUrl(),
				CheckInPrefs.getAnnounceParams(ctx, CheckInPrefs.ANNOUNCE_TYPE, null), CheckInPrefs.getSubscribeStatus(ctx));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void directMirrorDownloadsChecksHashAndIsFoundAfterRestart() {
		openUpdatesAndTap(R.id.radioBtnUpdatedROMLinkDload1);
		// Right after the tap, the notification reads "Starting download..." under the upgrade's
		// title, and the status is already DOWNLOADING.
		assertEquals("Starting download...", notificationText());
		assertEquals("DevROM Version 2", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(CheckInPrefs.STATUS_DOWNLOADING, CheckInPrefs.getDownloadStatus(ctx));

		waitFor(CheckInPrefs.STATUS_COMPLETE);
		File file = new File(CheckInPrefs.getDownloadDir(), "devrom-1.1.zip");
		// A finished direct download is the full SIZE bytes, and the hash result shows both in the
		// notification and on the page.
		assertEquals(SIZE, file.length());
		assertEquals("Download hash confirmed!", notificationText());
		assertEquals("Download hash confirmed!", statusText());

		// A restart finds the finished download through CheckRomUpdateFileTask
		CheckInPrefs.setDownloadStatus(ctx, 0);
		// With the status reset to 0, a fresh activity has to find the finished file on disk and
		// set COMPLETE again.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(CheckInPrefs.STATUS_COMPLETE);
	}

	@Test
	public void storedHashThatDiffersEndsInMismatch() {
		// The stored hash for mirror 1 is replaced, so the computed hash cannot match even though
		// the file downloads in full.
		CheckInPrefs.putString(ctx, CheckInPrefs.UPGRADE_MIRROR_1_MD5, "00000000000000000000000000000000");
		openUpdatesAndTap(R.id.radioBtnUpdatedROMLinkDload1);
		waitFor(CheckInPrefs.STATUS_HASH_MISMATCH);
		assertEquals(SIZE, new File(CheckInPrefs.getDownloadDir(), "devrom-1.1.zip").length());
		assertEquals("Download hash mismatch!", notificationText());
		assertEquals("Download hash mismatch!", statusText());
	}

	@Test
	public void mirrorThatCannotBeReachedEndsInFailure() {
		// The server is stopped before the tap, so the connection fails, the status becomes
		// DOWNLOAD_FAILED and no download notification remains.
		server.stop();
		openUpdatesAndTap(R.id.radioBtnUpdatedROMLinkDload1);
		waitFor(CheckInPrefs.DOWNLOAD_FAILED);
		assertEquals("Download failed", statusText());
		assertNull(notification());
	}

	@Test
	public void secondTapMidDownloadCancels() {
		// A 300 ms delay per chunk keeps the download running long enough for the second tap to
		// land mid-transfer.
		server.setChunkDelayMillis(300);
		openUpdatesAndTap(R.id.radioBtnUpdatedROMLinkDload1);
		// Advancing the clock lets the task publish a percent, shown in the notification and on the page
		for (int i = 0; i < 1000 && !notificationText().contains("%"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			sleep();
		}
		// Progress reads as "<percent>% at ...", and the page shows the same text as the
		// notification.
		assertTrue(notificationText(), notificationText().matches("\\d+% at .*"));
		assertEquals(notificationText(), statusText());

		// Tapping the download button again while a download runs cancels it, and the status and
		// page text change at once.
		page().findViewById(R.id.dloadUpgrade).performClick();
		assertEquals(CheckInPrefs.STATE_CANCELLED, CheckInPrefs.getDownloadStatus(ctx));
		assertEquals("Download cancelled", statusText());
		// The notification is removed later, so the test polls for it to go.
		for (int i = 0; i < 1000 && notification() != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		assertNull(notification());
		// The cancelled download leaves a partial file shorter than SIZE.
		assertTrue(new File(CheckInPrefs.getDownloadDir(), "devrom-1.1.zip").length() < SIZE);
		assertEquals(CheckInPrefs.STATE_CANCELLED, CheckInPrefs.getDownloadStatus(ctx));
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void browserMirrorOpensChooserAndUnmountedStorageOnlyToasts() {
		openUpdatesAndTap(R.id.radioBtnUpdatedROMLinkDload2);
		// Mirror 2 opens a chooser wrapping a VIEW intent instead of downloading.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page URL is the check-in URL with "/checkin" replaced by "/page/DevROM-1.1".
		assertEquals(server.checkInUrl().replace("/checkin", "/page/DevROM-1.1"), view.getDataString());
		assertEquals(CheckInPrefs.STATE_BROWSER, CheckInPrefs.getDownloadStatus(ctx));
		assertNull(notification());

		// With storage unmounted, the same tap only shows a toast: no notification, no started
		// activity and no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		page().findViewById(R.id.radioBtnUpdatedROMLinkDload1).performClick();
		page().findViewById(R.id.dloadUpgrade).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("External storage is not mounted. No location to store the download. Unable to download.",
				ShadowToast.getTextOfLatestToast());
		assertNull(notification());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(CheckInPrefs.getDownloadDir(), "devrom-1.1.zip").exists());
	}

	private void openUpdatesAndTap(int radioId) {
		Intent intent = new Intent(ctx, MainActivity.class).putExtra("viewPager", 4);
		// The "viewPager" extra of 4 opens the activity straight onto the Updates page.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(4, MainActivity.getViewPager(activity).getCurrentItem());
		page().findViewById(radioId).performClick();
		page().findViewById(R.id.dloadUpgrade).performClick();
	}

	// Starting a download rebuilds the pager's pages, so the Updates page is looked up each time
	private View page() {
		return MainActivity.getViewPager(activity).findViewWithTag(4);
	}

	/**
	 * Polls up to 1000 times at about 20 ms each, roughly 20 seconds, idling the main looper each
	 * round, then asserts the status.
	 */
	private void waitFor(int status) {
		for (int i = 0; i < 1000 && CheckInPrefs.getDownloadStatus(ctx) != status; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
		assertEquals(status, CheckInPrefs.getDownloadStatus(ctx));
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no download notification is posted.
		return shadowOf(nm).getNotification(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID);
	}

	private String notificationText() {
		// Throws if no download notification is posted, because notification() is then null.
		return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private String statusText() {
		return ((TextView) page().findViewById(R.id.UpdatedROMDownloadStatus)).getText().toString();
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
