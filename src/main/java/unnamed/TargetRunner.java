/*
 * Adapts a Worker to Runnable by calling its doWork on run.
 */
package unnamed;

final class TargetRunner implements Runnable {
    final Worker target;

    TargetRunner(Worker worker) {
        this.target = worker;
    }

    @Override
    public final void run() {
        target.doWork();
    }
}
