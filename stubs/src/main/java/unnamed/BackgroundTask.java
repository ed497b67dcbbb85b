// Stand-in for the crash-report SDK's background task base: a Worker whose work is execute().
package unnamed;

abstract class BackgroundTask implements Worker {
	public abstract void execute();

	@Override
	public final void doWork() {
		execute();
	}
}
