// Stand-in for the legacy GCM client class com.google.android.gcm.GCMBaseIntentService: turns the
// push intents (REGISTRATION, RECEIVE) into the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns true to register again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				// A missing count calls onDeletedMessages with 0 and a non-numeric one throws,
				// while the GCM library skips the callback in both cases.
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "unknown intent " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String old = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, old);
		} else if (error != null) {
			if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				if (onRecoverableError(context, error)) {
					// Registers again at once, while the GCM library retries later with a growing
					// back-off delay.
					GCMRegistrar.register(context, senderIds);
				}
			} else {
				onError(context, error);
			}
		} else if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		}
	}
}
