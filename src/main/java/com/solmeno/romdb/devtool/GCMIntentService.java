/*
 * Receives GCM callbacks and turns them into announce calls, stored data and bus events for the
 * rest of the app. On registration it stores the new id and clears the GCM pending flag that
 * CheckInService or a periodic check set. It then announces to the server and clears the
 * announcing flag, ending the in-progress state those callers began. Incoming messages are
 * dispatched on their extras: recent announcements and ROM upgrades are parsed from JSON and
 * stored, while a periodic check re-registers if the device is no longer registered. Wake locks
 * bracket registration and message handling so the device stays awake while the work runs.
 */
package com.solmeno.romdb.devtool;

import static unnamed.CheckInPrefs.*;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AnnounceEvent;
import unnamed.AnnounceHelper;
import unnamed.BusHolder;
import unnamed.GcmBaseIntentService;
import unnamed.GcmRegistrar;
import unnamed.UpdatedRomEvent;
import unnamed.WakeLockHelper;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GcmBaseIntentService {

	/**
	 * The sender id given to the base class is the same one passed when registering in
	 * CheckInService and onMessage.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected final void onDeletedMessages(int total) {
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Received deleted messages notification");
		// the formatted text is not used
		getString(R.string.gcm_deleted, total);
	}

	@Override
	protected final void onRegistered(Context context, String registrationId) {
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Acquiring wakelocker...");
		WakeLockHelper.acquire(context);
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Device GCM registered: regId = " + registrationId);
		// The new registration id is stored before announcing, so the announce below sends it.
		setPref(context, KEY_GCM_REG_ID, registrationId);
		// GCM handshake received: clear the GCM pending flag
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "GCM handshake received; set to false");
		setGcmPending(context, false);
		// Computed before announcing and written back after it, so polling ends enabled if it was
		// enabled or an update or poll was pending; for example, a pending poll with polling off
		// leaves polling on.
		boolean isPolling = isPollingEnabled(context) || hasPendingUpdate(context) || hasPendingPoll(context);
		
		// When an upgrade is due, the id just stored is sent; otherwise the id kept under
		// KEY_LAST_REG_ID is sent, and both branches clear the announcing flag.
		if (isUpgradeDue(context)) {
			AnnounceHelper.announce(context, getServerUrl(), getAnnounceParams(context, ANNOUNCE_TYPE, getPrefString(context, KEY_GCM_REG_ID)), getSubscribeStatus(context));
			setAnnouncing(context, false);
		} else {
			AnnounceHelper.announce(context, getServerUrl(), getAnnounceParams(context, ANNOUNCE_TYPE, getPrefString(context, KEY_LAST_REG_ID)), getSubscribeStatus(context));
			setAnnouncing(context, false);
		}
		setPollingEnabled(context, isPolling);

		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Releasing wakelocker...");
		WakeLockHelper.release();
	}

	@Override
	protected final void onUnregistered(Context context) {
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Device GCM unregistered");

		// No flags change in this callback; the registrar's own state alone decides whether
		// anything is sent.
		if (GcmRegistrar.isRegistered(context)) {
			// still registered with GCM: resend the registration id
			AnnounceHelper.announce(context, getServerUrl(), getAnnounceParams(context, ANNOUNCE_TYPE, getPrefString(context, KEY_REG_ID)), getSubscribeStatus(context));
		} else {
			if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Ignoring unregister callback");
		}
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "!!!!!!!!!!!!!!!!!!!!!!onMessage received!!!!!!!!!!!!!!!!!!!!!!!");

			if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Acquiring wakelocker...");

			if (DEBUG) logIntentExtras(intent);

			WakeLockHelper.acquire(context);

			//###############################################################################
			// Most recent announcements
			if(intent.getStringExtra(EXTRA_RECENT_ANNOUNCEMENTS) != null) {
				if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "GCM mostRecentAnnouncements detected. Attempting processing...");
				try {
					// Malformed JSON is caught and logged, so the wake lock below is still
					// released.
					AnnounceHelper.storeAnnouncements(context, new JSONArray(intent.getStringExtra(EXTRA_RECENT_ANNOUNCEMENTS)));
				} catch (Exception e) {
					Log.e("ROMdBDevTool:GCMIS", "GCM JSON exception: " + e.toString());
				}

			}
			//###############################################################################
			// Upgrade ROM
			else if (intent.getStringExtra(EXTRA_UPGRADE_ROM) != null) {

				if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "GCM upgradeROM detected. Attempting processing...");

				try {
					// A false result from storeUpgradeRom posts an update-failed status to listeners;
					// JSON errors only log.
					if(!AnnounceHelper.storeUpgradeRom(context, new JSONObject(intent.getStringExtra(EXTRA_UPGRADE_ROM)))) {
						UpdatedRomEvent updateEvent = new UpdatedRomEvent(context, STATUS_UPDATE_FAILED);
						BusHolder.getBus().post(updateEvent);						
					}
				} catch (Exception e) {
					Log.e("ROMdBDevTool:GCMIS", "GCM JSON exception: " + e.toString());
				}
				
			}
			//###############################################################################
			// ROMDashboard periodic check-in
			else if (intent.getStringExtra(EXTRA_PERIODIC_CHECK) != null) {
				Log.v("ROMdBDevTool", "ROMDashboard periodic check-in");
				
				// re-register with GCM if no longer registered
				if (!GcmRegistrar.isRegistered(context)) {
					// Flags are set before registering, as in CheckInService, so onRegistered
					// later clears them and announces.
					setAnnouncing(this, true);
					setGcmPending(this, true);
					GcmRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				}

			}

			// Release the wakelock
			WakeLockHelper.release();
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Releasing wakelocker..."); //$NON-NLS-1$
	}

	@Override
	protected final boolean onRecoverableError(Context context, String errorId) {
		// log message
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Received recoverable error: " + errorId);
		// Listeners get the currently stored status again; whether to retry is left to the base
		// class's return value.
		BusHolder.getBus().post(new AnnounceEvent(context, getAnnouncedStatus(context)));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Called on error; only logs it.
	 */
	@Override
	public final void onError(String errorId) {
		// Unlike the recoverable case, no event is posted, so listeners keep the last status they
		// received.
		if (DEBUG) Log.d("ROMdBDevTool:GCMIS", "Received error: " + errorId);
	}

}
