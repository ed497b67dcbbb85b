package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Base of the app's pager adapters. Notifying dataSetObservable ends in notifyDataSetChanged, so
 * the ViewPager rebuilds its pages; the pager's destroyItem and getItemPosition calls reach the
 * forms the adapter declares.
 */
public abstract class PagerAdapterBase extends PagerAdapter {
	/**
	 * Anyone holding the adapter can notify this observable, and the observer registered below
	 * turns every change into notifyDataSetChanged.
	 */
	public final DataSetObservable dataSetObservable = new DataSetObservable();

	public PagerAdapterBase() {
		dataSetObservable.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public abstract void destroyItem(View view, Object object);

	public abstract int getItemPosition();

	/**
	 * Final so that subclasses implement only the form without a position. The pager's position
	 * argument is dropped here.
	 */
	@Override
	public final void destroyItem(View view, int position, Object object) {
		destroyItem(view, object);
	}

	/**
	 * The object argument is dropped, so the pager gets the same answer for every page it asks
	 * about.
	 */
	@Override
	public final int getItemPosition(Object object) {
		return getItemPosition();
	}
}
