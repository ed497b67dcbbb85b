/*
 * Event carrying an announce status. Creating one also saves that status through CheckInPrefs, so
 * the status is stored before the event is ever posted or delivered.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class AnnounceEvent {
	public final int status;
    private static String logTag = "ROMdBDevTool:AAE";
    public AnnounceEvent (Context context, int status) {
        this.status = status;
        if (CheckInPrefs.DEBUG) Log.d(logTag, "AnnounceStatusEvent initialized with announcement: " + status);
        // Persist announce status to preferences
        if (CheckInPrefs.DEBUG) Log.d(logTag, "AnnounceStatusEvent saved to preferences");
        CheckInPrefs.setAnnounceStatus(context, status);
    }
}
