/*
 * Tests GCMIntentService by calling onHandleIntent directly on a newly created service for each
 * intent, so each message is handled at once on the test thread. Most messages are RECEIVE intents
 * carrying one JSON extra, built by message. Before each test a RomDbServer is started, its URL is
 * stored and Build.DISPLAY and Build.DEVICE are set. After each test the server is stopped. The
 * tests cover registration, stored and notified announcements, ROM upgrades and a malformed
 * payload. romDbAnswer fetches the server's real check-in answer, so the upgrade payload matches
 * what this device would be sent.
 */
package com.solmeno.romdb.devtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CheckInPrefs.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import romdb.RomDbServer;
import unnamed.BusHolder;
import unnamed.CheckInPrefs;
import unnamed.GcmRegistrar;
import unnamed.Subscribe;
import unnamed.UpdatedRomEvent;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/**
	 * Text of the newest announcement, used to check which text becomes current and which is
	 * notified.
	 */
	private static final String NEWEST = "DevROM 1.1 is out: faster boot and the April security patch.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager records every notification posted, which the assertions
	 * read back.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private RomDbServer server;

	@Before
	public void startRomDb() throws Exception {
		server = new RomDbServer();
		server.start();
		CheckInPrefs.putString(app, KEY_SERVER_URL, server.checkInUrl());
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "DevROM-1.0");
		ReflectionHelpers.setStaticField(Build.class, "DEVICE", "robolectric");
	}

	@After
	public void stopRomDb() {
		server.stop();
	}

	@Test
	public void periodicCheckWhileUnregisteredRegistersAndTheRegistrationChecksIn() {
		// A periodic check with an empty JSON object, sent while the device is unregistered, must
		// lead to registration.
		handle(message(EXTRA_PERIODIC_CHECK, "{}"));
		assertTrue(GcmRegistrar.isRegistered(app));
		// The pending flag stays set until the registration intent has been handled.
		assertTrue(gcmPending());
		// The intent the registrar started is taken from Robolectric's record and then fed back to
		// the service as the REGISTRATION message.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		handle(registration);
		assertEquals(1, server.checkInCount());
		// The recorded intent already carries a registration id, and that id must be the one
		// checked in.
		assertNotNull(registration.getStringExtra("registration_id"));
		assertEquals(registration.getStringExtra("registration_id"), server.lastCheckIn().get("RegId"));
		assertFalse(gcmPending());

		// A renewed registration id is stored and checked in, not the one stored before
		handle(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-renewed"));
		assertEquals(2, server.checkInCount());
		assertEquals("reg-renewed", server.lastCheckIn().get("RegId"));
	}

	@Test
	public void recentAnnouncementsStoreNewOnesOnceAndNotifyTheNewest() throws Exception {
		// The array lists id 2 before id 1; the one with id 2 is the newest.
		String json = new JSONArray().put(announcement(2, NEWEST)).put(announcement(1, "Welcome to DevROM!")).toString();
		handle(message(EXTRA_RECENT_ANNOUNCEMENTS, json));
		assertEquals(2, getAnnouncementCount(app));
		assertEquals(NEWEST, getPrefString(app, KEY_CURRENT_ANNOUNCEMENT));
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// Both announcements are stored but only one notification is posted, and it shows the
		// newest text.
		assertEquals(1, posted.size());
		assertEquals(NEWEST, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// cancelAll empties the recorded list, so an empty list after the repeat shows that it
		// posted nothing.
		notifications.cancelAll();
		handle(message(EXTRA_RECENT_ANNOUNCEMENTS, json));
		// The count stays 2, so ids that were already stored are not stored again.
		assertEquals(2, getAnnouncementCount(app));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void upgradeMessageStoresANewerRomAndOneWithoutTitleReportsUpdateFailed() throws Exception {
		// A stored title and version 1 make the server's upgrade count as newer; after it is
		// stored, its version name is "1.1".
		setRomTitle(app, "DevROM");
		setRomVersionInt(app, 1);
		// The upgrade object is taken from the server's own check-in answer.
		JSONObject upgrade = romDbAnswer().getJSONObject(JSON_UPGRADE_ROM);
		handle(message(EXTRA_UPGRADE_ROM, upgrade.toString()));
		assertTrue(isUpdatedRomAvailable(app));
		assertEquals("1.1", getPrefString(app, UPGRADE_VERSION_NAME));
		assertNotNull(shadowOf(notifications).getNotification(ROM_NOTIFICATION_ID));

		UpdatedRomListener listener = new UpdatedRomListener();
		// Subscribed only before the second message, so statuses holds just that message's event.
		BusHolder.getBus().register(listener);
		// put changes upgrade itself and returns it, so this sends the same upgrade with its title
		// set to JSON null.
		handle(message(EXTRA_UPGRADE_ROM, upgrade.put(JSON_TITLE, JSONObject.NULL).toString()));
		assertEquals(1, listener.statuses.size());
		assertEquals(STATUS_UPDATE_FAILED, (int) listener.statuses.get(0));
	}

	@Test
	public void malformedMessageIsLoggedAndTheWakeLockReleased() {
		// The payload ends early, so parsing it must fail.
		handle(message(EXTRA_RECENT_ANNOUNCEMENTS, "[{\"announcement_id\": 3,"));
		// The latest wake lock is the one this handling made; not held shows it was released even
		// though parsing failed.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertFalse(lock.isHeld());
		assertEquals(0, getAnnouncementCount(app));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ROMdBDevTool:GCMIS")) {
			// With |=, the flag stays true once any entry under the tag starts with the prefix.
			logged |= item.msg.startsWith("GCM JSON exception");
		}
		assertTrue(logged);
	}

	/**
	 * Public and static, so the bus can reach its subscriber method without an instance of the
	 * test.
	 */
	public static class UpdatedRomListener {
		final List<Integer> statuses = new ArrayList<Integer>();

		@Subscribe
		public void onUpdatedRom(UpdatedRomEvent event) {
			statuses.add(event.status);
		}
	}

	private void handle(Intent intent) {
		// create() runs onCreate; onHandleIntent is then called on the test thread, so the test
		// resumes only once the intent has been handled.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	private static Intent message(String extra, String json) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(extra, json);
	}

	private static JSONObject announcement(int id, String text) throws Exception {
		return new JSONObject().put(JSON_ANNOUNCEMENT_ID, id).put(JSON_ANNOUNCEMENT_FROM, "Jane Dev")
				.put(JSON_ANNOUNCEMENT_TEXT, text).put(JSON_ANNOUNCEMENT_DATE, "2024-04-15 18:30");
	}

	private boolean gcmPending() {
		// Reads the "gcmPending" flag straight from the app's shared preferences file.
		return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("gcmPending", false);
	}

	/** What the ROM database answers this device: its upgrade is what a push message carries. */
	private JSONObject romDbAnswer() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.checkInUrl()).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The form fields match the Build values set in startRomDb, so the answer is the one this
		// device gets.
		out.write("Device=robolectric&DdName=DevROM-1.0".getBytes("ISO-8859-1"));
		out.close();
		InputStream in = connection.getInputStream();
		try {
			// The "\\A" delimiter makes next() return the whole body as one token; an empty body
			// throws instead.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}
}
