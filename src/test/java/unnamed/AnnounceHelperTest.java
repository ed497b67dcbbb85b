/*
 * Robolectric tests of the check-in path and of the two store methods it relies on. setUp starts a
 * loopback HTTP server that answers every request with the text announce() last put in body. It
 * also registers this object on the bus, so onAnnounceEvent appends each posted status to posted.
 * tearDown removes those handlers and stops the server. The tests read back preferences, shadow
 * notifications and posted statuses, with rom() and announcement() building the JSON sections.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CheckInPrefs.*;

import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnounceHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Filled on whichever thread posts the event, since the bus calls handlers on the posting
	 * thread, and read by the assertions; the order follows posting.
	 */
	private final List<Integer> posted = new CopyOnWriteArrayList<Integer>();
	private HttpServer http;
	/**
	 * Set on the test thread and read on the server's handler thread.
	 */
	private volatile String body;

	@Subscribe
	public void onAnnounceEvent(AnnounceEvent event) {
		posted.add(event.status);
	}

	@Before
	public void setUp() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		BusHolder.getBus().register(this);
	}

	@After
	public void tearDown() {
		EventBus bus = BusHolder.getBus();
		// EventBus has no unregister method, so this object's handlers are taken out of the live
		// set directly, matched by target identity and method; the set exists because setUp
		// registered. Without this, later tests' events would also reach this instance.
		bus.getHandlers(AnnounceEvent.class).removeAll(bus.finder.findHandlers(this).get(AnnounceEvent.class));
		http.stop(0);
	}

	@Test
	public void answerSectionsAreStoredAndTheCallersStatusPosted() throws Exception {
		announce(new JSONObject().put(JSON_CURRENT_ROM, rom("DevROM", 1, "DevROM-1.0")).toString());
		assertEquals("DevROM", getRomTitle(ctx));
		assertFalse(isUpdatedRomAvailable(ctx));

		announce(new JSONObject().put(JSON_CURRENT_ROM, rom("DevROM", 1, "DevROM-1.0"))
				.put(JSON_UPGRADE_ROM, rom("DevROM", 2, "DevROM-1.1"))
				.put(JSON_ANNOUNCEMENTS, new JSONArray().put(announcement(7, "Hello"))).toString());
		assertTrue(isUpdatedRomAvailable(ctx));
		assertEquals(1, getAnnouncementCount(ctx));
		assertEquals("Hello", getPrefString(ctx, KEY_CURRENT_ANNOUNCEMENT));
		// One status per check-in, the value passed to announce, with both answers counted as
		// successful.
		assertEquals(Arrays.asList(ANNOUNCE_TYPE, ANNOUNCE_TYPE), posted);
	}

	@Test
	public void errorOrNonJsonAnswerPostsFailedAndStoresNothing() throws Exception {
		announce(new JSONObject().put(JSON_ERROR, "Unknown ROM").toString());
		announce("<html>Bad gateway</html>");
		assertEquals(Arrays.asList(ANNOUNCE_FAILED, ANNOUNCE_FAILED), posted);
		// An unset preference reads back as the text null.
		assertEquals("null", getRomTitle(ctx));
		assertFalse(hasAnnounced(ctx));
	}

	@Test
	public void announcementsNewestBecomesCurrentAndStoredIdsAreSkipped() throws Exception {
		// Given newest first, id 2 is expected as current and id 1 in the first previous slot,
		// with a single notification.
		JSONArray array = new JSONArray().put(announcement(2, "newer")).put(announcement(1, "older"));
		assertTrue(AnnounceHelper.storeAnnouncements(ctx, array));
		assertEquals("newer", getPrefString(ctx, KEY_CURRENT_ANNOUNCEMENT));
		assertEquals("older", getPrefString(ctx, KEY_PREVIOUS_ANNOUNCEMENT_1));
		assertEquals(2, getAnnouncementCount(ctx));
		assertEquals(1, notificationCount());

		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Same ids again: the count stays 2, and because the earlier notification was cancelled,
		// zero shows that no new one was posted.
		assertTrue(AnnounceHelper.storeAnnouncements(ctx, array));
		assertEquals(2, getAnnouncementCount(ctx));
		assertEquals(0, notificationCount());
	}

	@Test
	public void upgradeSameAsInstalledOrMissingTitleIsNotStored() throws Exception {
		setRomTitle(ctx, "DevROM");
		setRomVersionInt(ctx, 1);
		setRomReleaseDate(ctx, "2024-01-01");
		setRomDdName(ctx, "DevROM-1.0");
		// An upgrade identical to the installed ROM is still accepted (true) but, as the final
		// assertion shows, raises no notification.
		assertTrue(AnnounceHelper.storeUpgradeRom(ctx, rom("DevROM", 1, "DevROM-1.0")));
		// A null title makes the store fail and leaves the upgrade title unset.
		assertFalse(AnnounceHelper.storeUpgradeRom(ctx, rom("DevROM", 2, "DevROM-1.1").put(JSON_TITLE, JSONObject.NULL)));
		assertEquals("null", getPrefString(ctx, UPGRADE_TITLE));
		assertEquals(0, notificationCount());
	}

	/** The real check-in path against a server that answers this body. */
	private void announce(String answer) {
		body = answer;
		AnnounceHelper.announce(ctx, "http://127.0.0.1:" + http.getAddress().getPort() + "/checkin",
				new ArrayList<NameValuePair>(), ANNOUNCE_TYPE);
	}

	private int notificationCount() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/** Every ROM field "1", then the four that identify it. */
	private static JSONObject rom(String title, int version, String ddName) throws Exception {
		JSONObject rom = new JSONObject();
		// Every public JSON_ constant of CheckInPrefs becomes a key with value 1, so any field the
		// store code reads is present.
		for (java.lang.reflect.Field field : CheckInPrefs.class.getFields()) {
			if (field.getName().startsWith("JSON_")) {
				rom.put((String) field.get(null), "1");
			}
		}
		// The version becomes the last digit of the release day, so version 1 matches the date the
		// upgrade test stores as installed; this holds only for versions 1 to 9.
		return rom.put(JSON_TITLE, title).put(JSON_VERSION_INT, version).put(JSON_DD_NAME, ddName)
				.put(JSON_RELEASE_DATE, "2024-01-0" + version);
	}

	private static JSONObject announcement(int id, String text) throws Exception {
		return new JSONObject().put(JSON_ANNOUNCEMENT_ID, id).put(JSON_ANNOUNCEMENT_FROM, "Jane Dev")
				.put(JSON_ANNOUNCEMENT_TEXT, text).put(JSON_ANNOUNCEMENT_DATE, "2024-04-15");
	}
}
