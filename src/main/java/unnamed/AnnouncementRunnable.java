package unnamed;

import com.solmeno.romdb.devtool.MainActivity;

/**
 * Notifies the observers of MainActivity's adapter that its data changed
 */
public final class AnnouncementRunnable implements Runnable {
    final MainActivity activity;

    public AnnouncementRunnable(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Same as UpdatedRomRunnable: the pager's adapter must be a PagerAdapterBase, or the cast
     * throws.
     */
    @Override
    public final void run() {
    	((PagerAdapterBase) MainActivity.getViewPager(activity).getAdapter()).dataSetObservable.notifyChanged();
    }
}
