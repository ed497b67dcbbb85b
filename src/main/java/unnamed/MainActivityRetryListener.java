/*
 * Dialog button handler that only calls CheckInPrefs.resetState with the activity's base context;
 * unlike the reset handler, it does not subscribe first.
 */
package unnamed;

import android.content.DialogInterface;

import com.solmeno.romdb.devtool.MainActivity;

public final class MainActivityRetryListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  public MainActivityRetryListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialogInterface, int i)
  {
    CheckInPrefs.resetState(this.activity.getBaseContext());
  }
}
