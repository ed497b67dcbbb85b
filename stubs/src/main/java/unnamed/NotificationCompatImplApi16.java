// Stand-in for the support library's NotificationCompat implementation for API 16 and up: the
// platform builder used by the base implementation serves every level here.
package unnamed;

class NotificationCompatImplApi16 extends NotificationCompatImplBase {
}
