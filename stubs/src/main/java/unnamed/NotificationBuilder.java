// Stand-in for the support library's NotificationCompat.Builder, in the form this app calls it:
// collects the notification's fields and builds through NotificationCompat.IMPL.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.solmeno.romdb.devtool.R;

public final class NotificationBuilder {
	public Bitmap largeIcon;
	public CharSequence contentTitle;
	public CharSequence contentText;
	public PendingIntent contentIntent;

	final Context context;
	int smallIcon;
	long when;
	int progressMax;
	int progress;
	boolean progressIndeterminate;
	boolean ongoing;
	boolean onlyAlertOnce;
	boolean autoCancel;

	public NotificationBuilder(Context context) {
		this.context = context;
		this.when = System.currentTimeMillis();
	}

	/**
	 * An ongoing notification with the launcher icon that alerts only the first time it is shown.
	 */
	public NotificationBuilder applyDefaults() {
		this.smallIcon = R.drawable.ic_launcher;
		this.ongoing = true;
		this.onlyAlertOnce = true;
		return this;
	}

	public NotificationBuilder setWhen(long when) {
		this.when = when;
		return this;
	}

	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
		this.progressMax = max;
		this.progress = progress;
		this.progressIndeterminate = indeterminate;
		return this;
	}

	/**
	 * Marks the notification done: no longer ongoing, and dismissed when tapped.
	 */
	public void finish() {
		this.ongoing = false;
		this.autoCancel = true;
	}

	public Notification build() {
		return NotificationCompat.IMPL.build(this);
	}
}
