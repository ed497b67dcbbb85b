/*
 * Started service that decides, on each start, which announce step to run against the server. The
 * choice rests on connectivity and on the announce and GCM flags read through CheckInPrefs. Each
 * start ends in one of three ways: a status event is posted on the shared bus, a FirstAnnounceTask
 * is started, or GCM registration begins. Before starting work it sets the announcing flag and the
 * start mark, so a later start sees the work in progress and skips it. Each start then disables
 * the connectivity receiver and stops the service unless an announce is under way, leaving the
 * rest to the task or the GCM callbacks.
 */
package com.solmeno.romdb.devtool;

import static unnamed.CheckInPrefs.*;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import unnamed.AnnounceEvent;
import unnamed.BusHolder;
import unnamed.FirstAnnounceTask;
import unnamed.GcmRegistrar;

public class CheckInService extends Service {
	private static String logTag = "ROMdBDevTool::CheckInService";

	@Override
	public void onCreate() {
		if (DEBUG) Log.d(logTag, "CheckInService onCreated called."); //$NON-NLS-1$
	}

	@Override
	public void onDestroy() {
		if (DEBUG) Log.d(logTag, "CheckInService onDestroy called."); //$NON-NLS-1$
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DEBUG) Log.d(logTag, "CheckInService onStartCommand called."); //$NON-NLS-1$

        // Without connectivity, listeners are told so and no announce is attempted; nothing on
        // this path sets the announcing flag.
        if (!isConnectivityAvailable()) {
        	// still not connected
        	BusHolder.getBus().post(new AnnounceEvent(this, STATUS_NOT_CONNECTED));
        	
        } else if (!isAnnouncing(this)) {

        	// A status still pending from an earlier run is posted again, so listeners show it
        	// while the new attempt starts.
        	if (getAnnouncedStatus(this) == STATUS_PENDING) {
       			BusHolder.getBus().post(new AnnounceEvent(this, STATUS_PENDING));
        	}

       		if (!hasAnnounced(this)) {
       			// IF NEVER ANNOUNCED, announce first without GCM
       			if (DEBUG) Log.d(logTag, "Calling first announce to ROMdB Server..."); //$NON-NLS-1$
       			// The announcing flag is set before the task runs, so a second start while the
       			// task is in flight falls into the already-attempting branch below.
       			setAnnouncing(this, true);
       			markAnnounceStarted(this);
       			new FirstAnnounceTask().execute(this, null, null);
       			
       		// IF PREVIOUSLY ANNOUNCED W/O GCM and now GCM has become supported but we aren't GCM registered;
       			
       		} else if (hasAnnouncedWithoutGcm(this) && (!isGcmRegistered(this) || !GcmRegistrar.isRegistered(this))) {

       				if (DEBUG) Log.d(logTag, "Previously announced w/o GCM or GCM expired and GCM is supported: Calling GCM Registrar.register..."); //$NON-NLS-1$
       				
                    // PREPARE FOR GCM ANNOUNCE
					setAnnouncing(this, true); 
		        	markAnnounceStarted(this);
					
					// The GCM pending flag is set before registering; the onRegistered callback
					// clears it, announces and clears the announcing flag.
					setGcmPending(this, true);
		        	GcmRegistrar.register(this, "YOUR_GCM_SENDER_ID");	
        
        	// OTHERWISE - ANNOUNCE
        	} else {
        		
                if (!isAnnounced(this) && (isGcmRegistered(this) || isAnnounced(this))) {

                	// Any pending update, poll or check restarts the announce from a reset state.
                	if (hasPendingUpdate(this) || hasPendingPoll(this) || hasPendingCheck(this)) {
                		// Update status for listeners
            			BusHolder.getBus().post(new AnnounceEvent(this, STATUS_PENDING));
                        
                        resetAnnounceState(this);
                        setAnnouncing(this, true);
	        			markAnnounceStarted(this);
		    			new FirstAnnounceTask().execute(this, null, null);
	        		}
	        
	                // Clear any lingering GCM state
                	if (isGcmRegistered(this)) {
                    	// GCM state is cleared whether or not a pending item started a new
                    	// announce above.
                    	resetGcmState(this);
                	}

                	
                } else {

		        	if (DEBUG) Log.d(logTag, "Calling polling announce..."); //$NON-NLS-1$
		        	setAnnouncing(this, true);
        			markAnnounceStarted(this);
        			new FirstAnnounceTask().execute(this, null, null);
                }
        	}

        } else {
			if (DEBUG) Log.d(logTag, "Already attempting first announce..."); //$NON-NLS-1$
		}
	
		if (DEBUG) Log.d(logTag, "announcedStatus: "+getAnnouncedStatus(this)); //$NON-NLS-1$
		if (DEBUG || getAnnouncedStatus(this) == STATUS_REGISTRATION_ERROR)
			Log.d(logTag, "announcedStatusText: " + getAnnouncedStatusText(getAnnouncedStatus(this))); //$NON-NLS-1$
        
        
        // Disable our receiver for CONNECTIVITY_ACTION broadcasts
        if (DEBUG) Log.d(logTag, "Disabling connectivityReceiver"); //$NON-NLS-1$
        // The receiver is disabled on every start, whichever branch ran.
        disableConnectivityReceiver(this);
        
        // While announcing, the service stays alive for the running work; START_NOT_STICKY means
        // the system does not recreate it if it is killed.
        if (!isAnnouncing(this)) {
            if (DEBUG) Log.d(logTag, "CheckInService calling stopSelf()"); //$NON-NLS-1$
        	stopSelf();
        } else {
        	if (DEBUG) Log.d(logTag, "Already announcing, not calling stopSelf()"); //$NON-NLS-1$
        }
        
        return Service.START_NOT_STICKY;
	}

}
