/*
 * Immutable event carrying an announcement's sender and text; its constructor only stores both
 * fields and, in debug builds, logs them.
 */
package unnamed;

import android.util.Log;

public final class AnnouncementEvent {
	
	public final String fromUser;
	public final String announcement;
	
	private static String logTag = "ROMdBDevTool:AmentAE";
	
	public AnnouncementEvent (String fromUser, String announcement) {
		this.fromUser = fromUser;
		this.announcement = announcement;
		if (CheckInPrefs.DEBUG) Log.d(logTag, "AnnouncementAvailableEvent fromUser: " + fromUser);
		if (CheckInPrefs.DEBUG) Log.d(logTag, "AnnouncementAvailableEvent announcement: " + announcement);
		
	}
}
