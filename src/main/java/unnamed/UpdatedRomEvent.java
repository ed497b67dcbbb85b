package unnamed;

import android.content.Context;

/**
 * Posted when an upgraded ROM arrived by push message; status tells how storing it went.
 */
public final class UpdatedRomEvent {
	public final Context context;
	/**
	 * Compared with CheckInPrefs status codes. A ROM without a title gives STATUS_UPDATE_FAILED.
	 */
	public final int status;

	public UpdatedRomEvent(Context context, int status) {
		this.context = context;
		this.status = status;
	}
}
