/*
 * Announces the device in the background, taking the context from the first argument and returning
 * it so onPostExecute receives it as its result. When GCM is supported, it sets the handshake flag
 * and registers with GCM. Otherwise it announces directly, choosing the polling or the regular
 * announce type by the polling preference, and then turns polling off. Afterwards the subscribed
 * flag is set to true if any of announced, subscribed or registered is already true, and to false
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public final class FirstAnnounceTask extends AsyncTask<Object, Object, Object> {
  protected final Object doInBackground(Object... params) {
    // Callers must pass a Context as the first argument, or the index or cast throws.
    Context context = (Context) params[0];
    if (CheckInPrefs.isFirstRun() && CheckInPrefs.isAnnounced(context))
      CheckInPrefs.setAnnounced(context, true); 
    if (CheckInPrefs.isGcmSupported(context)) {
      if (CheckInPrefs.debugLogging)
        Log.d(AtnuLogTag.TAG, "Inside FirstAnnounceToROMdBTask Task, GCM supported, GCMHandshake true: Calling GCM via GCMRegistrar.register"); 
      CheckInPrefs.setGcmHandshake(context, true);
      GcmRegistrar.register(context, "YOUR_GCM_SENDER_ID");
    } else {
      if (CheckInPrefs.debugLogging)
        Log.d(AtnuLogTag.TAG, "GCM not supported. Announce with polling..."); 
      if (CheckInPrefs.isPollingEnabled(context)) {
        AnnounceHelper.announce(context, CheckInPrefs.getPollUrl(context, CheckInPrefs.POLLING_ANNOUNCE_TYPE), CheckInPrefs.getAnnounceParams(context, CheckInPrefs.POLLING_ANNOUNCE_TYPE, null), CheckInPrefs.getSubscribeStatus(context));
      } else {
        AnnounceHelper.announce(context, CheckInPrefs.getPollUrl(context, CheckInPrefs.ANNOUNCE_TYPE), CheckInPrefs.getAnnounceParams(context, CheckInPrefs.ANNOUNCE_TYPE, null), CheckInPrefs.getSubscribeStatus(context));
      } 
      // Polling is turned off after either direct announce path, not only the polling one.
      CheckInPrefs.setPolling(context, false);
    } 
    return context;
  }
  
  protected final void onPostExecute(Object result) {
    Context context = (Context)result;
    CheckInPrefs.setSubscribed(context, CheckInPrefs.isAnnounced(context) || 
      CheckInPrefs.isSubscribed(context) || 
      CheckInPrefs.isRegistered(context));
    if (CheckInPrefs.debugLogging) {
      String status = CheckInPrefs.getStatusText(CheckInPrefs.getAnnounceStatus(context));
      Log.d(AtnuLogTag.TAG, "FirstAnnounceToROMdBTask onPostExecute Final Announce Status: " + status);
    } 
  }
}
