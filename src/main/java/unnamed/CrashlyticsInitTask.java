/*
 * Runs the initializer as a background task and, when initialize returns true, submits a report
 * runnable to the initializer's report controller. Any exception is logged through the crash SDK
 * logger, not thrown. The latch is counted down in every case, so a thread waiting on it is never
 * left blocked by a failure.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

final class CrashlyticsInitTask extends BackgroundTask {
    private AppInitializer initializer;
    private Context context;
    private float scale;
    private CountDownLatch latch;

    CrashlyticsInitTask(AppInitializer appInitializer, Context context, float scale, CountDownLatch countDownLatch) {
        this.initializer = appInitializer;
        this.context = context;
        this.scale = scale;
        this.latch = countDownLatch;
    }

    @Override
    public final void execute() {
        try {
            if (this.initializer.initialize(this.context, this.scale)) {
                ReportController controller = this.initializer.reportController;
                controller.submit(new ReportRunnable(controller));
            }
        } catch (Exception e) {
            CrashSdk.getInstance().getLogger().e("Crashlytics", "Problem encountered during Crashlytics initialization.", e);
        } finally {
            this.latch.countDown();
        }
    }
}
