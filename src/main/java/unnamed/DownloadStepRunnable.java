/*
 * Runnable that, when run, passes its stored value and a flag fixed at 1 to processStep on its
 * RomDownloader owner.
 */
package unnamed;

final class DownloadStepRunnable implements Runnable {
    final RomDownloader owner;
    final int value;
    final int flag;

    DownloadStepRunnable(RomDownloader owner, int value) {
        this.owner = owner;
        this.value = value;
        this.flag = 1;
    }

    @Override
    public final void run() {
        owner.processStep(value, flag);
    }
}
