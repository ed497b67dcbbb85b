// Stand-in for the event bus library the app was built against: the thread policy that lets
// events be posted from any thread.
package unnamed;

public final class BusThreadPoster {
	public static final BusThreadPoster INSTANCE = new BusThreadPoster();

	private BusThreadPoster() {
	}
}
