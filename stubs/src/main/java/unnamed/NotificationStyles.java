// Stand-in for the support library's per-API style helpers (NotificationCompatJellybean): apply
// the platform's expanded styles to the builder the provider supplies.
package unnamed;

import android.app.Notification;
import android.graphics.Bitmap;

import java.util.ArrayList;

final class NotificationStyles {
	private NotificationStyles() {
	}

	static void addBigTextStyle(BuilderProvider builderProvider, CharSequence bigContentTitle, boolean summaryTextSet,
			CharSequence summaryText, CharSequence bigText) {
		Notification.BigTextStyle style = new Notification.BigTextStyle()
				.setBigContentTitle(bigContentTitle)
				.bigText(bigText);
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
		builderProvider.createBuilder().setStyle(style);
	}

	static void addInboxStyle(BuilderProvider builderProvider, CharSequence bigContentTitle, boolean summaryTextSet,
			CharSequence summaryText, ArrayList<CharSequence> lines) {
		Notification.InboxStyle style = new Notification.InboxStyle()
				.setBigContentTitle(bigContentTitle);
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
		for (CharSequence line : lines) {
			style.addLine(line);
		}
		builderProvider.createBuilder().setStyle(style);
	}

	static void addBigPictureStyle(BuilderProvider builderProvider, CharSequence bigContentTitle, boolean summaryTextSet,
			CharSequence summaryText, Bitmap bigPicture, Bitmap largeIcon, boolean largeIconSet) {
		Notification.BigPictureStyle style = new Notification.BigPictureStyle()
				.setBigContentTitle(bigContentTitle)
				.bigPicture(bigPicture);
		if (largeIconSet) {
			style.bigLargeIcon(largeIcon);
		}
		if (summaryTextSet) {
			style.setSummaryText(summaryText);
		}
		builderProvider.createBuilder().setStyle(style);
	}
}
