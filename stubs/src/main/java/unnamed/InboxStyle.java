// Stand-in for the support library's NotificationCompat.InboxStyle: the lines of an inbox-style
// notification.
package unnamed;

import java.util.ArrayList;

public final class InboxStyle extends Style {
	ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
}
