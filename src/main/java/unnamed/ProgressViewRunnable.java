/*
 * Applies a download status event to the progress view found by tag 4, but only while the main
 * activity's pager shows page 3 or 4. In any other case nothing changes, and when debug logging is
 * on, it logs whether the pager was null or on another page.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.solmeno.romdb.devtool.MainActivity;

public final class ProgressViewRunnable implements Runnable {
  final MainActivity activity;
  
  final DownloadStatusEvent progress;
  
  public ProgressViewRunnable(MainActivity activity, DownloadStatusEvent progress) {
    this.activity = activity;
    this.progress = progress;
  }
  
  public final void run() {
    if (MainActivity.getViewPager(this.activity) != null) {
      // The page index is read from the activity's viewPager field, while the null check and the
      // view lookup go through getViewPager.
      if (3 == this.activity.viewPager.getCurrentItem() || 
        4 == this.activity.viewPager.getCurrentItem()) {
        View view = MainActivity.getViewPager(this.activity).findViewWithTag(4);
        try {
          CheckInPrefs.updateProgressView(view, this.progress.progress);
        } catch (NullPointerException nullPointerException) {
          // A missing progress view is ignored
        } 
      } else {
        if (CheckInPrefs.debugLogging)
          Log.d(MainActivity.getLogTag(), "myPager is not on rom details or updaterom viewpager");
      } 
    } else {
      if (CheckInPrefs.debugLogging)
        Log.d(MainActivity.getLogTag(), "myPager is null");
    } 
  }
}
