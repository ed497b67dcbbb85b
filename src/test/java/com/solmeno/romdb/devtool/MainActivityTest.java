/*
 * Checks MainActivity's pager layout, welcome dialog, announcements page, launch-intent routing,
 * back handling, event-bus registration and background crash-report setup. None of these tests
 * start a server. start() builds each activity, records its controller so closeActivities can
 * close it after the test, and idles the main looper so posted work is done before any assertion.
 * Preferences written through CheckInPrefs on the application context are the state these tests
 * share with the activity.
 */
package com.solmeno.romdb.devtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AnnounceEvent;
import unnamed.BusHolder;
import unnamed.CheckInPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Activities run in this same application, so preferences written here are the ones they read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller built by start(); closeActivities closes each of them.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	@After
	public void closeActivities() {
		// Pausing unregisters from the process-wide bus, so no activity outlives its test there.
		for (ActivityController<MainActivity> controller : started) {
			controller.close();
		}
	}

	@Test
	public void opensOnMainWithFivePagesAndTitleStrip() {
		MainActivity activity = start(null).get();
		ViewPager pager = MainActivity.getViewPager(activity);
		// The pager has five pages and opens on position 2, titled "Main".
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Main", pager.getAdapter().getPageTitle(2));
		assertNotNull(activity.findViewById(R.id.indicator));
	}

	@Test
	public void firstStartWelcomesOnceAndLaterMarksItSeen() {
		// A finished check-in: status not pending, welcome not seen.
		CheckInPrefs.putLong(app, CheckInPrefs.LAST_CHECK_TIME, System.currentTimeMillis());
		CheckInPrefs.setAnnounceStatus(app, CheckInPrefs.STATUS_UNSUBSCRIBED);
		CheckInPrefs.setRomDeveloper(app, "Jane Dev");
		CheckInPrefs.setRomDescription(app, "Hello");

		// When subscribed, the welcome dialog only gives the developer's message with an "Okay"
		// button.
		CheckInPrefs.setSubscribed(app, true);
		start(null);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Welcome message from your developer Jane Dev: Hello", shadowOf(welcome).getMessage().toString());
		assertEquals("Okay", welcome.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// When not subscribed, the same welcome also asks the user to subscribe, and its positive
		// button reads "Subscribe".
		CheckInPrefs.setSubscribed(app, false);
		start(null);
		welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(welcome).getMessage().toString().endsWith("Jane Dev wants you to subscribe to future announcements about this ROM."));
		assertEquals("Subscribe", welcome.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Dismissing with the negative button is what records the welcome as seen.
		welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(CheckInPrefs.hasSeenWelcome(app));

		// A third start must show no new dialog, so the count of shown dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		start(null);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void announcementsPageAtCountsZeroOneAndEleven() {
		MainActivity activity = start(null).get();
		// This is the text shown when the announcement count is zero.
		assertEquals("No ROMdB Announcements Received Yet...", announcement(activity, R.id.mostRecentMessage));

		// Saving posts an AnnouncementEvent; the page shows the change once the pager rebuilds it.
		CheckInPrefs.saveAnnouncement(app, 1, "Jane Dev", "message 1", "2024-01-01");
		idle();
		assertEquals("Current Announcement from Jane Dev: message 1", announcement(activity, R.id.mostRecentMessage));
		// With one announcement there is no previous one, so the first previous slot stays hidden.
		assertEquals(View.GONE, page(activity, 1).findViewById(R.id.previousMessages1).getVisibility());

		// Saves announcements 2 to 11, making 11 in all.
		for (int id = 2; id <= 11; id++) {
			CheckInPrefs.saveAnnouncement(app, id, "Jane Dev", "message " + id, "2024-01-01");
		}
		idle();
		assertEquals(11, CheckInPrefs.getAnnouncementCount(app));
		assertEquals("Current Announcement from Jane Dev: message 11", announcement(activity, R.id.mostRecentMessage));
		// Previous slot k holds announcement 11 - k, so slot 10 shows message 1 and the newest,
		// message 11, is the current one.
		assertEquals("Previous Announcement 10 from Jane Dev: message 1", announcement(activity, R.id.previousMessages10));
		assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.previousMessages10).getVisibility());
	}

	@Test
	public void launchIntentsRouteToTheirPages() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// route(1, 0) opens straight onto page 1.
		ActivityController<MainActivity> controller = start(route(1, 0));
		ViewPager pager = MainActivity.getViewPager(controller.get());
		assertEquals(1, pager.getCurrentItem());

		notify(notifications, CheckInPrefs.WELCOME_NOTIFICATION_ID);
		notify(notifications, CheckInPrefs.ROM_NOTIFICATION_ID);
		// ACTION_LATER on page 2 clears only the welcome notification; the ROM notification stays.
		deliver(controller, route(2, CheckInPrefs.ACTION_LATER));
		assertEquals(2, pager.getCurrentItem());
		assertNull(shadowOf(notifications).getNotification(CheckInPrefs.WELCOME_NOTIFICATION_ID));
		assertNotNull(shadowOf(notifications).getNotification(CheckInPrefs.ROM_NOTIFICATION_ID));

		// Routing to page 4 clears the ROM notification.
		deliver(controller, route(4, 0));
		assertEquals(4, pager.getCurrentItem());
		assertNull(shadowOf(notifications).getNotification(CheckInPrefs.ROM_NOTIFICATION_ID));

		// An intent without extras sends the pager back to position 2.
		deliver(controller, new Intent(app, MainActivity.class));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void backGoesToMainThenLeaves() {
		MainActivity activity = start(null).get();
		ViewPager pager = MainActivity.getViewPager(activity);
		pager.setCurrentItem(3);
		// Back from any other page first returns to Main and keeps the activity open; back on Main
		// finishes it.
		activity.onBackPressed();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void statusEventsReachTheScreenOnlyWhileResumed() {
		ActivityController<MainActivity> controller = start(null);
		// A pause and resume cycle checks that the activity registers on the bus again when it
		// resumes.
		controller.pause().resume();
		TextView status = (TextView) controller.get().findViewById(R.id.ROMdBStatus);
		BusHolder.getBus().post(new AnnounceEvent(app, CheckInPrefs.STATUS_SUBSCRIBED));
		idle();
		assertEquals("Status: Checked in, subscribed to announcements", status.getText().toString());

		// While paused the activity is off the bus, so the UNSUBSCRIBED event leaves the status
		// text unchanged.
		controller.pause();
		BusHolder.getBus().post(new AnnounceEvent(app, CheckInPrefs.STATUS_UNSUBSCRIBED));
		idle();
		assertEquals("Status: Checked in, subscribed to announcements", status.getText().toString());
	}

	@Test
	public void pausingWhenNotRegisteredThrows() {
		// The first pause has already unregistered the activity, so a second pause must throw
		// IllegalArgumentException.
		ActivityController<MainActivity> controller = start(null).pause();
		assertThrows(IllegalArgumentException.class, controller::pause);
	}

	@Test
	public void startRunsCrashReportStartUpInBackground() {
		// The crash-reports directory must not exist before start, so the test proves that start
		// creates it.
		File reports = new File(app.getFilesDir(), "crash-reports");
		assertFalse(reports.exists());
		MainActivity activity = start(null).get();
		assertNotNull(MainActivity.getViewPager(activity));
		// The directory is created off the main thread, so the test polls for up to 20 seconds,
		// idling and sleeping between checks.
		long deadline = SystemClock.uptimeMillis() + 20000;
		while (!reports.isDirectory() && SystemClock.uptimeMillis() < deadline) {
			idle();
			sleep(20);
		}
		assertTrue(reports.isDirectory());
	}

	private ActivityController<MainActivity> start(Intent intent) {
		// setup() takes the activity through create, start and resume, and the idle then runs
		// whatever those steps posted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(controller);
		idle();
		return controller;
	}

	private static void deliver(ActivityController<MainActivity> controller, Intent intent) {
		// The activity is paused before newIntent and resumed after it, the same order Android
		// uses to deliver a new intent.
		controller.pause().newIntent(intent).resume();
		idle();
	}

	private Intent route(int page, int action) {
		// The "viewPager" extra picks the page and "extraAction" picks the action; 0 is used here
		// for no action.
		return new Intent(app, MainActivity.class).putExtra("viewPager", page).putExtra("extraAction", action);
	}

	private void notify(NotificationManager notifications, int id) {
		notifications.notify(id, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).setContentTitle("t").build());
	}

	private static View page(MainActivity activity, int position) {
		// Integer.valueOf makes the tag lookup match a boxed position by equals.
		return MainActivity.getViewPager(activity).findViewWithTag(Integer.valueOf(position));
	}

	/**
	 * Announcement views live on page 1, so they are looked up there.
	 */
	private static String announcement(MainActivity activity, int id) {
		return ((TextView) page(activity, 1).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Wraps InterruptedException in an AssertionError so callers need no throws clause.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
