// Stand-in for the push service's client registrar (GCMRegistrar): issues this installation's
// registration id and hands the registration intent to the app's GCMIntentService, as the
// platform would. Nothing goes over the network.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GcmRegistrar {
	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GcmRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(context.getPackageName(), "com.solmeno.romdb.devtool.GCMIntentService");
		String installationId = InstallationId.getInstallationId(context);
		if (installationId == null) {
			// No id can be issued without the installation file: report it as the service would.
			context.startService(intent.putExtra("error", "SERVICE_NOT_AVAILABLE"));
			return;
		}
		String regId = "reg-" + installationId;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
		context.startService(intent.putExtra("registration_id", regId));
	}

	public static boolean isRegistered(Context context) {
		// Any stored id counts here; GCMRegistrar drops it after the app's version code changes.
		String regId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
		return regId != null && regId.length() > 0;
	}
}
