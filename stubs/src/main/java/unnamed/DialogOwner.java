// Stand-in for the crash-report SDK's send-report dialog: holds the latch its buttons answer
// through.
package unnamed;

final class DialogOwner {
	BooleanLatch resultLatch = new BooleanLatch();
}
