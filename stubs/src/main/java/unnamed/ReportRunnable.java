// Stand-in for the crash-report SDK's start-up check: looks for pending reports and logs any
// failure through the SDK's logger.
package unnamed;

final class ReportRunnable implements Runnable {
	private final ReportController controller;

	ReportRunnable(ReportController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			new ReportCheckCallable(controller).call();
		} catch (Exception e) {
			CrashSdk.getInstance().getLogger().e("Crashlytics", "Problem checking for pending crash reports.", e);
		}
	}
}
