// Stand-in for the support library's NotificationCompat.Style: the title and summary shared by
// the expanded notification styles.
package unnamed;

public abstract class Style {
	CharSequence bigContentTitle;
	boolean summaryTextSet;
	CharSequence summaryText;
}
