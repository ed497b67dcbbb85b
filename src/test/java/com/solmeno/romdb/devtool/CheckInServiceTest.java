/*
 * Tests CheckInService against RomDbServer. setUp starts the server, stores its URL, sets
 * Build.DISPLAY and subscribes this test to the bus, so onAnnounceEvent records each AnnounceEvent
 * status in posted. Each test starts the service directly and then waits on the AsyncTask serial
 * executor for the background work, before checking posted events, stored prefs, notifications and
 * the server's record of check-ins. tearDown waits out leftover tasks first, then unsubscribes and
 * stops the server.
 */
package com.solmeno.romdb.devtool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CheckInPrefs.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import romdb.RomDbServer;
import unnamed.AnnounceEvent;
import unnamed.BusHolder;
import unnamed.EventBus;
import unnamed.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class CheckInServiceTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A thread-safe list, so statuses added by whichever thread posts the event are seen by the
	 * assertions.
	 */
	private final List<Integer> posted = new CopyOnWriteArrayList<Integer>();
	private RomDbServer server;

	@Subscribe
	public void onAnnounceEvent(AnnounceEvent event) {
		posted.add(event.status);
	}

	@Before
	public void setUp() throws Exception {
		server = new RomDbServer();
		server.start();
		putString(ctx, KEY_SERVER_URL, server.checkInUrl());
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "DevROM-1.0");
		BusHolder.getBus().register(this);
	}

	@After
	public void tearDown() throws Exception {
		// A task a failed test left finishes against the live server, not in minutes of retries.
		try {
			drainAsyncTasks();
		} finally {
			EventBus bus = BusHolder.getBus();
			// JUnit makes a new instance for every test, so this instance's AnnounceEvent handlers
			// are removed; otherwise earlier instances would stay subscribed and keep receiving
			// events.
			bus.getHandlers(AnnounceEvent.class).removeAll(bus.finder.findHandlers(this).get(AnnounceEvent.class));
			server.stop();
		}
	}

	@Test
	public void checkInStoresRomUpgradeAndSuccessStatus() throws Exception {
		start();
		drainAsyncTasks();
		// Order matters: pending is posted when the check-in starts, and the final status follows
		// once the task is done.
		assertEquals(Arrays.asList(STATUS_PENDING, STATUS_UNSUBSCRIBED), posted);
		assertEquals(STATUS_UNSUBSCRIBED, getAnnounceStatus(ctx));
		assertEquals("DevROM-1.0", server.lastCheckIn().get("DdName"));
		assertEquals("0", server.lastCheckIn().get("Subscribed"));
		assertEquals("DevROM", getRomTitle(ctx));
		assertTrue(isUpdatedRomAvailable(ctx));
		assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ROM_NOTIFICATION_ID));
		assertFalse(isAnnouncing(ctx));
	}

	@Test
	public void offlineStartPostsNotConnectedAndAnnouncesNothing() throws Exception {
		// A null active network makes the service see the device as offline.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		drainAsyncTasks();
		assertEquals(Collections.singletonList(STATUS_NOT_CONNECTED), posted);
		assertEquals(STATUS_NOT_CONNECTED, getAnnounceStatus(ctx));
		assertFalse(isAnnouncing(ctx));
		// Zero check-ins shows that no request reached the server.
		assertEquals(0, server.checkInCount());
	}

	@Test
	public void startWhileAnnouncingStartsNoSecondAnnounce() throws Exception {
		// Hold the AsyncTask queue so the first start's announce is still in flight at the second.
		Semaphore gate = new Semaphore(0);
		// With 0 permits this task blocks until release; the serial executor runs one task at a
		// time, so every task queued later waits behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(gate::acquireUninterruptibly);
		try {
			start();
			// The announcing flag is still set because the first start's task is queued behind the
			// gate.
			assertTrue(isAnnouncing(ctx));
			start();
		} finally {
			// Released in finally so that the queue drains even if an assertion above fails;
			// otherwise drainAsyncTasks would time out.
			gate.release();
		}
		drainAsyncTasks();
		// One check-in shows that the second start queued no second announce.
		assertEquals(1, server.checkInCount());
		assertTrue(hasAnnounced(ctx));
	}

	private void start() {
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(CheckInService.class, new Intent(ctx, CheckInService.class)).create().startCommand(0, 1);
	}

	/** Waits until every AsyncTask queued so far (FirstAnnounceTask included) has run. */
	private static void drainAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so countDown runs only after every task queued
		// before it; the 20-second bound turns a stuck queue into a failure.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Idling the main looper runs the callbacks the finished tasks posted to it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
