package unnamed;

import com.solmeno.romdb.devtool.MainActivity;

/** 
* Notifies the observers of MainActivity's adapter that its data changed
*/
public final class UpdatedRomRunnable implements Runnable {
    final MainActivity activity;

    public UpdatedRomRunnable(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The adapter must be a PagerAdapterBase; any other adapter type makes the cast throw
     * ClassCastException.
     */
    @Override
    public final void run() {
    	((PagerAdapterBase) MainActivity.getViewPager(activity).getAdapter()).dataSetObservable.notifyChanged();
    }
}
