package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public final class FirstAnnounceTask extends AsyncTask<Object, Object, Object> {
  protected final Object doInBackground(Object... params) {
    Context[] contexts = { (Context) params[0] };
    if (CheckInPrefs.isFirstRun() && CheckInPrefs.isAnnounced(contexts[0]))
      CheckInPrefs.setAnnounced(contexts[0], true); 
    if (CheckInPrefs.isGcmSupported(contexts[0])) {
      if (CheckInPrefs.debugLogging)
        Log.d(AtnuLogTag.TAG, "Inside FirstAnnounceToROMdBTask Task, GCM supported, GCMHandshake true: Calling GCM via GCMRegistrar.register"); 
      CheckInPrefs.setGcmHandshake(contexts[0], true);
      GcmRegistrar.register(contexts[0], new String[] { "YOUR_GCM_SENDER_ID" });
    } else {
      if (CheckInPrefs.debugLogging)
        Log.d(AtnuLogTag.TAG, "GCM not supported. Announce with polling..."); 
      if (CheckInPrefs.isPollingEnabled(contexts[0])) {
        AnnounceHelper.announce(contexts[0], CheckInPrefs.getPollUrl(contexts[0], CheckInPrefs.POLLING_ANNOUNCE_TYPE), CheckInPrefs.getAnnounceParams(contexts[0], CheckInPrefs.POLLING_ANNOUNCE_TYPE, null), CheckInPrefs.getSubscribeStatus(contexts[0]));
      } else {
        AnnounceHelper.announce(contexts[0], CheckInPrefs.getPollUrl(contexts[0], CheckInPrefs.ANNOUNCE_TYPE), CheckInPrefs.getAnnounceParams(contexts[0], CheckInPrefs.ANNOUNCE_TYPE, null), CheckInPrefs.getSubscribeStatus(contexts[0]));
      } 
      CheckInPrefs.setPolling(contexts[0], false);
    } 
    return contexts[0];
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
