// Stand-in for the umeng analytics SDK class com.umeng.analytics.MobclickAgent: each call is logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Nothing is sent anywhere, whereas umeng's agent uploads events to its analytics service.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + name(context) + " " + eventId + " " + map);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + name(context));
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
