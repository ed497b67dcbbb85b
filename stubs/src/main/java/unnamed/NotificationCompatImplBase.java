// Stand-in for the support library's base NotificationCompat implementation: builds the
// notification on android.app.Notification.Builder.
package unnamed;

import android.app.Notification;

class NotificationCompatImplBase implements NotificationCompatImpl {
	@Override
	public Notification build(NotificationBuilder b) {
		// Unlike the support library's base, which drops progress and large icon, every field
		// applies here.
		Notification.Builder builder = new Notification.Builder(b.context)
				.setSmallIcon(b.smallIcon)
				.setLargeIcon(b.largeIcon)
				.setContentTitle(b.contentTitle)
				.setContentText(b.contentText)
				.setContentIntent(b.contentIntent)
				.setWhen(b.when)
				.setProgress(b.progressMax, b.progress, b.progressIndeterminate)
				.setOngoing(b.ongoing)
				.setOnlyAlertOnce(b.onlyAlertOnce)
				.setAutoCancel(b.autoCancel);
		return builder.build();
	}
}
