/*
 * Dialog button handler that first calls MainActivity.subscribeFromActivity, then
 * CheckInPrefs.resetState with the activity's base context; the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.solmeno.romdb.devtool.MainActivity;

public final class MainActivityResetListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  public MainActivityResetListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialogInterface, int i)
  {
    MainActivity.subscribeFromActivity(this.activity);
    CheckInPrefs.resetState(this.activity.getBaseContext());
  }
}
