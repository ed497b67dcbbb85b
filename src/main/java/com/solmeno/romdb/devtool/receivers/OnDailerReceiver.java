/*
 * Opens MainActivity when the telephony secret-code broadcast arrives with a host equal to a fixed
 * string; any other action or host is ignored.
 */
package com.solmeno.romdb.devtool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solmeno.romdb.devtool.MainActivity;

public class OnDailerReceiver extends BroadcastReceiver 
{
	
  private static String TAG = "ROMdBDevToolSR";
  private static String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

  @Override
  public void onReceive(Context context, Intent intent) 
	{
      Log.d(TAG, "Received intent= " + intent);
      String action = intent.getAction();
      String host = null;
      // Intents without data leave host null, and both equals calls run on the constants, so a
      // null action or host just fails the check.
      if(intent.getData() != null){
    	  host = intent.getData().getHost();
    	  }
      
      if (SECRET_CODE_ACTION.equals(action) && "76632".equals(host))
    	{
          Toast.makeText(context, "Starting ROMdB Main Activity Display!", Toast.LENGTH_LONG).show();
    	  Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
    	  mainActivityIntent.setClass(context, MainActivity.class);
    	  // NEW_TASK is required because the launch comes from a receiver context rather than an
    	  // activity.
    	  mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	  context.startActivity(mainActivityIntent);
    	}

  }  

}
