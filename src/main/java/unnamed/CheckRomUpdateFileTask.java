/*
 * Runs CheckInPrefs.checkRomUpdateDownloadFile off the main thread for the context given to the
 * constructor, logging first when debug logging is on; the check's result is discarded.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public final class CheckRomUpdateFileTask extends AsyncTask<Object, Object, Object> {
  private Context context;
  
  public CheckRomUpdateFileTask(Context context) {
    this.context = context;
  }
  
  protected final Object doInBackground(Object... params) {
    if (CheckInPrefs.debugLogging)
      Log.d(AtfuLogTag.TAG, "checkROMUpdateDownloadFile called"); 
    CheckInPrefs.checkRomUpdateDownloadFile(this.context);
    return null;
  }
}
