// Stand-in for the crash-report SDK's start-up (Crashlytics' initializer): runs the app's
// CrashlyticsInitTask off the UI thread and keeps pending reports as files of the app. It sends
// nothing anywhere.
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class AppInitializer {
	// The user's "always send" choice from the report dialog.
	private static volatile boolean alwaysSend;

	ReportController reportController;

	private AppInitializer() {
	}

	/**
	 * Starts the initialization on a background thread and returns at once; nothing waits on the
	 * latch, so the UI thread is never blocked.
	 */
	public static void initialize(Context context) {
		AppInitializer initializer = new AppInitializer();
		CountDownLatch latch = new CountDownLatch(1);
		float scale = context.getResources().getDisplayMetrics().density;
		CrashlyticsInitTask task = new CrashlyticsInitTask(initializer, context.getApplicationContext(), scale, latch);
		Thread thread = new Thread(new TargetRunner(task), "crash-report-init");
		thread.setDaemon(true);
		thread.start();
	}

	boolean initialize(Context context, float scale) {
		File reportsDir = new File(context.getFilesDir(), "crash-reports");
		reportsDir.mkdirs();
		this.reportController = new ReportController(reportsDir);
		return true;
	}

	static void rememberChoice() {
		alwaysSend = true;
	}
}
