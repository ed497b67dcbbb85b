// Stand-in for the support library's NotificationCompat implementation for API 9 and up: the
// platform builder used by the base implementation serves every level here.
package unnamed;

class NotificationCompatImplApi9 extends NotificationCompatImplBase {
}
