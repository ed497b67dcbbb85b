/*
 * Builds the PendingIntents that reopen MainActivity from notifications and drives the download
 * progress notification. buildPendingIntent maps one of three CheckInPrefs action codes to an
 * intent aimed at MainActivity. updateNotification reads an array whose first element is either a
 * status code or a percentage, and cancels, updates or finishes a notification under one fixed id.
 * updateNotification relies on the notificationManager and builder fields, which must be assigned
 * before it is called.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmeno.romdb.devtool.MainActivity;

public final class NotificationHelper {
	Notification notification;
	PendingIntent contentIntent;
	PendingIntent actionIntent;
	NotificationManager notificationManager;
	NotificationBuilder builder;
    
	private Context context;
	private static String logTag = "ROMdBDevTool:NotificationROMDload";
	private static String hashConfirmedMessage = "Download hash confirmed!";
	
	public NotificationHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Build notification pending intents based on action.
	 * Notification click always brings up existing MainActivity instead of creating new task.
	 */
	static PendingIntent buildPendingIntent (Context context, int pendingIntentFlag) {
		PendingIntent pIntent = null;
		
		// All three branches use request code 0 and flags 0; their distinct intent actions keep
		// the PendingIntents apart. A flag matching none of them returns null.
		if (CheckInPrefs.ACTION_VIEW_UPDATED_ROM == pendingIntentFlag) {
			Intent intent = new Intent (context, MainActivity.class);
			intent.setAction("UPDATED_ROM_VIEW");
			intent.putExtra("viewPager", 4);
			if (CheckInPrefs.DEBUG) {
				Log.d(logTag, "notification displayROMUpdatedViewPager extra viewPager: 4");
			}
			// SINGLE_TOP with CLEAR_TOP hands the intent to a running MainActivity and closes
			// activities above it, instead of starting another instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		} else if (CheckInPrefs.ACTION_DOWNLOAD_UPDATED_ROM == pendingIntentFlag) {
			Intent intent = new Intent (context, MainActivity.class);
			intent.setAction("UPDATED_ROM_DOWNLOAD");
			intent.putExtra("viewPager", 4);
			intent.putExtra("extraAction", CheckInPrefs.ACTION_DOWNLOAD_UPDATED_ROM);
			if (CheckInPrefs.DEBUG) {
				Log.d(logTag, "notification downloadROMUpdated extra viewPager: 4");
				Log.d(logTag, "notification downloadROMUpdated extra extraAction: " + CheckInPrefs.ACTION_DOWNLOAD_UPDATED_ROM);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		} else if (CheckInPrefs.ACTION_CANCEL_UPDATED_ROM == pendingIntentFlag) {
			Intent intent = new Intent (context, MainActivity.class);
			intent.setAction("UPDATED_ROM_CANCEL");
			intent.putExtra("viewPager", 4);
			intent.putExtra("extraAction", CheckInPrefs.ACTION_CANCEL_UPDATED_ROM);
			if (CheckInPrefs.DEBUG) {
				Log.d(logTag, "notification downloadROMUpdated extra viewPager: 4");
				Log.d(logTag, "notification downloadROMUpdated extra extraAction: " + CheckInPrefs.ACTION_CANCEL_UPDATED_ROM);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}
		return pIntent;
	}
	
    /**
     * Show download progress via notification bar
     * Dismiss notification on cancel
     */
	public void updateNotification(int[] idsArr) {
		// Cancelled and failed downloads remove the notification without building a new one.
		if (idsArr[0] == CheckInPrefs.DOWNLOAD_CANCELLED || idsArr[0] == CheckInPrefs.DOWNLOAD_FAILED) {
			notificationManager.cancel(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID);
		} else {
			if (idsArr[0] == CheckInPrefs.DOWNLOAD_STARTED) {
				// Started: an indeterminate bar with the status text.
				builder.setProgress(0, 0, true).contentText = CheckInPrefs.getDownloadStatusText(idsArr);
			} else if (idsArr[0] == CheckInPrefs.DOWNLOAD_COMPLETE || idsArr[0] == CheckInPrefs.DOWNLOAD_VERIFIED) {
				// Complete or verified: the bar is removed and finish is called on the builder
				// before the notification is rebuilt and posted.
				NotificationBuilder builder = this.builder.setProgress(0, 0, false);
				builder.contentText = CheckInPrefs.getDownloadStatusText(idsArr);
				builder.finish();
			} else if (idsArr[0] == CheckInPrefs.DOWNLOAD_ABORTED) {
				// Aborted also removes the notification, returning early so it is not posted again
				// below.
				notificationManager.cancel(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID);
				return;
			} else {
				// Any first element matching none of the status constants is treated as percent
				// done; 42 shows a bar at 42 of 100.
				builder.setProgress(100, idsArr[0], false).contentText = CheckInPrefs.getDownloadStatusText(idsArr);
			}
			// Posting under the same id replaces the shown notification instead of adding another.
			notification = builder.build();
			notificationManager.notify(CheckInPrefs.DOWNLOAD_NOTIFICATION_ID, notification);
		}
	}
}
