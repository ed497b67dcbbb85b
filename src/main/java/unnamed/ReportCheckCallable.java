/*
 * Asks the report controller for pending reports and, when the array is empty, calls its
 * empty-report handler; it always returns null, and an IOException reaches the caller.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

final class ReportCheckCallable implements Callable<Object> {
    private ReportController controller;

    ReportCheckCallable(ReportController reportController) {
        this.controller = reportController;
    }

    @Override
    public final Object call() throws IOException {
        if (this.controller.getPendingReports().length <= 0) {
            this.controller.handleEmptyReports();
        }
        return null;
    }
}
