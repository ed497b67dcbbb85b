/*
 * Tests subscribing and unsubscribing through MainActivity against a local RomDbServer started for
 * each test. setUp stores the server's check-in URL, resets the check-in state, sets the ROM name
 * in Build.DISPLAY and only then launches the activity. The tests tap buttons on pager pages found
 * by tag and wait for result toasts by pumping the main looper. tearDown drains queued AsyncTasks
 * before it destroys the activity and stops the server, so background work does not run against a
 * stopped server.
 */
package com.solmeno.romdb.devtool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import romdb.RomDbServer;
import unnamed.CheckInPrefs;
import unnamed.InstallationId;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySubscribeTest {
	private RomDbServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new RomDbServer();
		server.start();
		// The URL is stored before the activity is built, so its requests go to this test's
		// server.
		CheckInPrefs.putString(RuntimeEnvironment.getApplication(), CheckInPrefs.KEY_SERVER_URL, server.checkInUrl());
		CheckInPrefs.resetState(RuntimeEnvironment.getApplication()); // welcome seen: results toast
		// Build.DISPLAY is a static final field, so it can only be overwritten through reflection.
		ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "DevROM-1.0");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		// The finally block still closes the activity and stops the server when draining fails its
		// assertion.
		try {
			drainAsyncTasks();
		} finally {
			controller.pause().stop().destroy();
			server.stop();
		}
	}

	@Test
	public void subscribeThenUnsubscribeThroughTheMainPage() throws Exception {
		// The installation id is read first so the server can be asked whether this exact id is
		// subscribed.
		String id = InstallationId.getInstallationId(activity);
		page(2).findViewById(R.id.btnSubscribe).performClick();
		// The "Subscribing..." toast is shown at once on click, before any reply arrives.
		assertEquals("Subscribing...", ShadowToast.getTextOfLatestToast());
		awaitToast("Subscribed to developer announcements!");
		assertTrue(server.isSubscribed(id));
		// The subscribe reply leaves two stored announcements, and page 1 shows the newest one.
		assertEquals(2, CheckInPrefs.getAnnouncementCount(activity));
		assertTrue(((TextView) page(1).findViewById(R.id.mostRecentMessage)).getText().toString().contains("DevROM 1.1 is out"));
		// After a subscription the Subscribe button is hidden and Unsubscribe is shown;
		// unsubscribing swaps them back.
		assertEquals(View.GONE, page(2).findViewById(R.id.btnSubscribe).getVisibility());
		assertEquals(View.VISIBLE, page(2).findViewById(R.id.btnUnsubscribe).getVisibility());

		page(2).findViewById(R.id.btnUnsubscribe).performClick();
		assertEquals("Unsubscribing...", ShadowToast.getTextOfLatestToast());
		awaitToast("Unsubscribed from developer announcements");
		assertFalse(server.isSubscribed(id));
		assertEquals(View.VISIBLE, page(2).findViewById(R.id.btnSubscribe).getVisibility());
		assertEquals(View.GONE, page(2).findViewById(R.id.btnUnsubscribe).getVisibility());
	}

	@Test
	public void subscribeFromTheNotificationRunsOnceNotOnEveryResume() throws Exception {
		// The activity from setUp is closed so a new one can be launched with a notification-style
		// intent; tearDown closes the replacement because controller is reassigned.
		controller.pause().stop().destroy();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("viewPager", 2)
				.putExtra("extraAction", CheckInPrefs.ACTION_SUBSCRIBE);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		awaitToast("Subscribed to developer announcements!");

		page(2).findViewById(R.id.btnUnsubscribe).performClick();
		awaitToast("Unsubscribed from developer announcements");
		// A pause and resume after unsubscribing fails the next assertion if resume replays the
		// launch intent's subscribe action.
		controller.pause().resume();
		assertFalse(CheckInPrefs.isSubscribed(activity));
	}

	@Test
	public void subscribeWhenSubscribedSendsNothing() throws Exception {
		CheckInPrefs.setSubscribed(activity, true);
		// The click handler is called directly with a null View.
		activity.btnSubscribe(null);
		assertEquals("Already subscribed!", ShadowToast.getTextOfLatestToast());
		// Draining first means any request this call queued would already have reached the server
		// before the count is checked.
		drainAsyncTasks();
		assertEquals(0, server.checkInCount());
	}

	/** Waits until every AsyncTask queued so far (FirstAnnounceTask included) has run. */
	private static void drainAsyncTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one after another, so this countdown runs only after every
		// task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/**
	 * The page for pager position n is the view whose tag equals the boxed Integer n.
	 */
	private View page(int position) {
		return MainActivity.getViewPager(activity).findViewWithTag(position);
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper so posted results run and sleeping 20 ms
	 * so background threads can progress; on timeout the assertion reports the last toast seen.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
