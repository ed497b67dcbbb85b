// Stand-in for the support library's NotificationCompat implementation interface: builds the
// platform notification from a NotificationBuilder.
package unnamed;

import android.app.Notification;

interface NotificationCompatImpl {
	Notification build(NotificationBuilder b);
}
