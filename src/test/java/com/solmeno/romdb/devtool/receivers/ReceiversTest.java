/*
 * Calls each broadcast receiver's onReceive directly with a built intent and checks the effects
 * through Robolectric shadows: started services, scheduled alarms, the connectivity receiver's
 * enabled state and started activities. The receivers share state with the test through
 * CheckInPrefs on the application context and through the shadow ConnectivityManager, which
 * goOffline clears to simulate having no network.
 */
package com.solmeno.romdb.devtool.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.solmeno.romdb.devtool.CheckInService;
import com.solmeno.romdb.devtool.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.CheckInPrefs;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	/**
	 * Alarm actions are this prefix plus ANNOUNCE, POLLING or GCM.
	 */
	private static final String ALARM = "com.solmeno.romdbdevtool.broadcast.ALARM_";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void alarmReceiverChecksInUntilAnnouncedThenSwitchesToTheFollowUpAlarm() {
		OnAlarmReceiver receiver = new OnAlarmReceiver();
		// Once an announce has started but has not succeeded, an ANNOUNCE alarm starts a check-in
		// and keeps only the announce alarm scheduled.
		CheckInPrefs.markAnnounceStarted(app);
		receiver.onReceive(app, new Intent(ALARM + "ANNOUNCE"));
		assertStartedCheckIn();
		assertEquals(Arrays.asList(ALARM + "ANNOUNCE"), alarmActions());

		// announced after the attempt: the announce alarm goes, polling follows without push messages
		CheckInPrefs.putLong(app, CheckInPrefs.KEY_ANNOUNCE_SUCCESS, CheckInPrefs.getLongPref(app, CheckInPrefs.KEY_ANNOUNCE_ATTEMPT) + 1);
		receiver.onReceive(app, new Intent(ALARM + "ANNOUNCE"));
		assertNull(shadowOf(app).getNextStartedService());
		// After that, the announce alarm is gone and only the POLLING alarm is scheduled.
		assertEquals(Arrays.asList(ALARM + "POLLING"), alarmActions());

		// with push messages supported and registered, the GCM alarm follows
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Installing this package and storing a registration id makes the receiver schedule the
		// GCM alarm too.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		CheckInPrefs.putString(app, CheckInPrefs.KEY_GCM_REG_ID, "reg-1");
		receiver.onReceive(app, new Intent(ALARM + "ANNOUNCE"));
		assertTrue(alarmActions().contains(ALARM + "GCM"));

		// GCM and POLLING alarms each start a check-in while online.
		receiver.onReceive(app, new Intent(ALARM + "GCM"));
		assertStartedCheckIn();
		receiver.onReceive(app, new Intent(ALARM + "POLLING"));
		assertStartedCheckIn();
		// An online poll leaves no pending poll; an offline poll starts no service and marks a
		// poll as pending instead.
		assertFalse(CheckInPrefs.hasPendingPoll(app));
		goOffline();
		receiver.onReceive(app, new Intent(ALARM + "POLLING"));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(CheckInPrefs.hasPendingPoll(app));
	}

	@Test
	public void bootChecksInOnlineOrLeavesItToTheConnectivityReceiverOffline() {
		PackageManager pm = app.getPackageManager();
		ComponentName connectivity = new ComponentName(app, OnConnectivityReceiver.class);
		CheckInPrefs.setDbToLoad(app, true);
		// Booting online with the database flag set starts a check-in, keeps the connectivity
		// receiver disabled and clears the flag.
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertStartedCheckIn();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(connectivity));
		assertFalse(CheckInPrefs.isDbToLoad(app));

		goOffline();
		new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		// Booting offline starts nothing and enables the connectivity receiver instead.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(connectivity));
	}

	@Test
	public void connectivityChangeChecksInOnlyOnline() {
		new OnConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertStartedCheckIn();
		goOffline();
		new OnConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void dialerCode76632OpensMainActivityAndOtherCodesNothing() {
		// A code other than 76632 starts no activity.
		new OnDailerReceiver().onReceive(app, secretCode("12345"));
		assertNull(shadowOf(app).getNextStartedActivity());
		new OnDailerReceiver().onReceive(app, secretCode("76632"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
		// context, not from an activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private void assertStartedCheckIn() {
		// getNextStartedService takes the oldest recorded service start, so each call checks a new
		// start.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(CheckInService.class.getName(), started.getComponent().getClassName());
	}

	private List<String> alarmActions() {
		List<String> actions = new ArrayList<String>();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Every scheduled alarm's PendingIntent must target OnAlarmReceiver; the actions come back
		// in the order the shadow reports them.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(OnAlarmReceiver.class.getName(), intent.getComponent().getClassName());
			actions.add(intent.getAction());
		}
		return actions;
	}

	private void goOffline() {
		// A null active network is what the receivers see as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static Intent secretCode(String code) {
		// The secret code is carried as the host of an android_secret_code URI.
		return new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
	}
}
