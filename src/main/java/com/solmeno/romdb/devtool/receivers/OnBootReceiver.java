/*
 * Runs for every intent delivered to it, without checking the action, and decides how check-in
 * resumes. When online it starts CheckInService at once and turns the connectivity receiver off.
 * Otherwise it turns that receiver on, so a later network change can start the service.
 */
package com.solmeno.romdb.devtool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solmeno.romdb.devtool.CheckInService;

import unnamed.CheckInPrefs;

public class OnBootReceiver extends BroadcastReceiver {
  private static String TAG = "ROMdBDevTool:BR";

  @Override
  public void onReceive(Context context, Intent intent) {
	  
	  
	if (CheckInPrefs.DEBUG) Log.d(TAG, "Received intent= " + intent);
	  
	// Resets the isDbToLoad flag so a set value does not carry past this broadcast.
	if(CheckInPrefs.isDbToLoad(context)) {
		
		//Set the dbToLoadBoolean to false.
		CheckInPrefs.setDbToLoad(context, false);
	}
	  
	if(CheckInPrefs.isOnline((context))) {	
	  if(CheckInPrefs.DEBUG) Toast.makeText(context, "Boot completed and isOnline - starting checkinservice...", Toast.LENGTH_LONG).show();
	  if(CheckInPrefs.DEBUG) Log.d(TAG, "Boot completed and isOnline - starting checkinservice...");	  
	  Intent svc = new Intent(context, CheckInService.class);
	  context.startService(svc);	
	  if(CheckInPrefs.DEBUG) Log.d(TAG, "Disabling connectivityReceiver");	  
	  CheckInPrefs.disableConnectivityReceiver(context);
	} else {
	  if(CheckInPrefs.DEBUG) Toast.makeText(context, "Boot completed AND NOT isOnline! Registering Connectivity Receiver...", Toast.LENGTH_LONG).show();
	  if(CheckInPrefs.DEBUG) Log.d(TAG, "Boot completed AND NOT isOnline! Registering Connectivity Receiver...");
	  // The receiver stays enabled until a later boot broadcast finds the device online.
	  CheckInPrefs.enableConnectivityReceiver(context);
	}
  }
}
