/*
 * Routes the three alarm broadcasts to the check-in service, and the action string picks the
 * branch. The announce alarm keeps starting CheckInService until the device counts as announced,
 * then cancels itself and starts a GCM or polling alarm. The polling and GCM alarms start the
 * service each time they fire. Any other action does nothing.
 */
package com.solmeno.romdb.devtool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmeno.romdb.devtool.CheckInService;

import unnamed.CheckInPrefs;

public class OnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent i) {

	    if(CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:AR", "Alarm onReceive."); 
		if ("com.solmeno.romdbdevtool.broadcast.ALARM_ANNOUNCE".equals(i.getAction())) {
			
			//Only stop the alarm and start GCM or polling if the device has been announced on the server.
			if(CheckInPrefs.getLongPref(ctx, CheckInPrefs.KEY_ANNOUNCE_SUCCESS) > CheckInPrefs.getLongPref(ctx, CheckInPrefs.KEY_ANNOUNCE_ATTEMPT)) {
			
				if(CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:AR", "Successfully Announced on Server." +
									"Cancelling Announce Alarm and starting either GCM or Polling Alarm...");
				
				// Cancelling before starting the follow-up alarm stops further announce broadcasts
				// once the device counts as announced.
				CheckInPrefs.cancelAnnounceAlarm(ctx);
				
				if(CheckInPrefs.isGcmEnabled(ctx)) {
						
					CheckInPrefs.startGcmAlarm(ctx);
				} else {
					
					CheckInPrefs.startPollingAlarm(ctx);	
				}
				
			} else {
				
				if(CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:AR", "Unsuccessfully announced on server. Calling checkInService");
				Intent svc = new Intent(ctx, CheckInService.class);
				ctx.startService(svc);	 
			}
		}
		else if ("com.solmeno.romdbdevtool.broadcast.ALARM_POLLING".equals(i.getAction())) {
			if(CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:AR", "Polling alarm is calling checkInService");
			
			if(CheckInPrefs.isOnline(ctx)) {	
				Intent svc = new Intent(ctx, CheckInService.class);
				ctx.startService(svc);	 
			} else {
				// While offline a poll starts nothing and only records the offline state.
				CheckInPrefs.markOffline(ctx, CheckInPrefs.OFFLINE_POLL);
			}
			
		}
		else if("com.solmeno.romdbdevtool.broadcast.ALARM_GCM".equals(i.getAction())) {
			if(CheckInPrefs.DEBUG) Log.d("ROMdBDevTool:AR", "GCM alarm is calling checkInService");

			Intent svc = new Intent(ctx, CheckInService.class);
			ctx.startService(svc);	 
		}
	}
}
