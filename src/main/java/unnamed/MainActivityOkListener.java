/*
 * Dialog button handler that calls MainActivity.updateSubscriptionUi for the activity it was built
 * with; the dialog and button index are ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.solmeno.romdb.devtool.MainActivity;

public final class MainActivityOkListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  
  public MainActivityOkListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialogInterface, int i)
  {
    MainActivity.updateSubscriptionUi(this.activity);
  }
}
