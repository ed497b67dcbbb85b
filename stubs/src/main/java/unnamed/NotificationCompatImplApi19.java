// Stand-in for the support library's NotificationCompat implementation for API 19 and up: the
// platform builder used by the base implementation serves every level here.
package unnamed;

class NotificationCompatImplApi19 extends NotificationCompatImplBase {
}
