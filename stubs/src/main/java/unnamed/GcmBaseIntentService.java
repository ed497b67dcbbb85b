// Stand-in for the push service's client library base service (GCMBaseIntentService): turns the
// platform's registration and message intents into the app's callbacks.
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GcmBaseIntentService extends IntentService {

	protected GcmBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// Only the two platform actions are handled here. The client library also reacts to its
		// own retry intent, and records or clears the registration id itself before calling
		// onRegistered or onUnregistered.
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				if ("SERVICE_NOT_AVAILABLE".equals(error)) {
					onRecoverableError(this, error);
				} else {
					onError(error);
				}
			} else if (intent.hasExtra("unregistered")) {
				onUnregistered(this);
			} else {
				String registrationId = intent.getStringExtra("registration_id");
				if (registrationId != null) {
					onRegistered(this, registrationId);
				}
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				String totalDeleted = intent.getStringExtra("total_deleted");
				if (totalDeleted != null) {
					try {
						total = Integer.parseInt(totalDeleted);
					} catch (NumberFormatException e) {
						total = 0;
					}
				}
				onDeletedMessages(total);
			} else {
				onMessage(this, intent);
			}
		}
	}

	protected void onDeletedMessages(int total) {
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Returns whether to retry; this stand-in schedules no retry itself.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onError(String errorId);
}
