// Stand-in for the crash-report SDK's report manager: pending reports are the files in one
// folder of the app; a single background thread does its work. Nothing is sent anywhere.
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ReportController {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "crash-report-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final File reportsDir;

	ReportController(File reportsDir) {
		this.reportsDir = reportsDir;
	}

	void submit(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}

	File[] getPendingReports() {
		File[] reports = reportsDir.listFiles();
		return reports == null ? new File[0] : reports;
	}

	void handleEmptyReports() {
		Log.d("Crashlytics", "No pending crash reports to send.");
	}
}
