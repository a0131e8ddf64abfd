// Stand-in for the legacy GCM client class com.google.android.gcm.GCMRegistrar. With no push network
// here, register plays its part: it makes a registration id (the package and a random UUID; the one
// already held is kept) and hands the REGISTRATION intent to the app's GCMIntentService, which stores
// the id and calls onRegistered. The ids and the on-server flag live in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = context.getPackageName() + ":" + UUID.randomUUID();
		}
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		GCMBroadcastReceiver.handOn(context, intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		GCMBroadcastReceiver.handOn(context, intent);
	}

	/** The stand-in holds no receiver or retry alarm, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/** Stores the id (empty to clear it). */
	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
