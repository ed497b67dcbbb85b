/*
 * Starts CheckInService whenever a delivered broadcast finds the device online, and otherwise does
 * nothing beyond debug output.
 */
package com.solmeno.romdb.devtool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solmeno.romdb.devtool.CheckInService;

import unnamed.CheckInPrefs;

public class OnConnectivityReceiver extends BroadcastReceiver {
  private static String TAG = "ROMdBDevTool:CR";

  @Override
  public void onReceive(Context context, Intent intent) {
	
	if (CheckInPrefs.DEBUG) Log.d(TAG, "Received intent= " + intent);
	
	// Its own enabled state is not changed here, so while enabled each broadcast that finds the
	// device online starts the service again; OnBootReceiver switches it on and off.
	if(CheckInPrefs.isOnline((context))) {	
	  if(CheckInPrefs.DEBUG) Log.d(TAG, "Connectivity Receiver started and isOnline! starting checkinservice...");	 
	  Intent svc = new Intent(context, CheckInService.class);
	  context.startService(svc);	
	} else {
	  if(CheckInPrefs.DEBUG) Toast.makeText(context, "Connectivity Receiver started but NOT isOnline! No action...", Toast.LENGTH_LONG).show();
	  if(CheckInPrefs.DEBUG) Log.d(TAG, "Connectivity Receiver started but NOT isOnline! No action...");
	}
  }
}
