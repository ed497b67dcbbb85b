// Stand-in for the support library's NotificationCompatBase.Action: what a notification action
// must supply.
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

public abstract class NotificationItem {
	protected abstract int getIcon();

	protected abstract CharSequence getTitle();

	protected abstract PendingIntent getActionIntent();

	public abstract Bundle getExtras();

	public abstract RemoteInputSpec[] getRemoteInputs();
}
