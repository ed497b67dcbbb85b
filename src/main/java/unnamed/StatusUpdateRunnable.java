/*
 * Shows the announce event's status text in the status view, then notifies the pager adapter's
 * observers that its data changed, then passes the status to MainActivity.showSubscriptionChange.
 * It changes views, so Android requires it to run on the UI thread.
 */
package unnamed;

import android.widget.TextView;

import com.solmeno.romdb.devtool.MainActivity;
import com.solmeno.romdb.devtool.R;

public final class StatusUpdateRunnable
  implements Runnable
{
  final AnnounceEvent event;
  final MainActivity activity;

  public StatusUpdateRunnable(MainActivity activity, AnnounceEvent event)
  {
    this.activity = activity;
    this.event = event;
  }

  public final void run()
  {
    ((TextView)this.activity.findViewById(R.id.ROMdBStatus)).setText("Status: " + CheckInPrefs.getStatusText(this.event.status));
    ((PagerAdapterBase)MainActivity.getViewPager(this.activity).getAdapter()).dataSetObservable.notifyChanged();
    MainActivity.showSubscriptionChange(this.activity.getBaseContext(), this.event.status);
  }
}
