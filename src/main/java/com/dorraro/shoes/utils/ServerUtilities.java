/*
 * register and unregister send the same form through post. Only when that call succeeds do they
 * record the new state with GCMRegistrar, so a failed call leaves the stored flag as it was.
 */
package com.dorraro.shoes.utils;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

import com.dorraro.shoes.bean.User;
import com.google.android.gcm.GCMRegistrar;

/**
 * Tells the shoe service which push registration id this device has.
 */
public class ServerUtilities {
	private static final String TAG = "ServerUtilities";
	static final String REGISTER_URL = "http://inapi.shoefinder.example/shoefinder/phone/register_device.jsp";
	static final String UNREGISTER_URL = "http://inapi.shoefinder.example/shoefinder/phone/unregister_device.jsp";

	/** Registers the id on the server; true when the server took it. */
	public static boolean register(Context context, String regId) {
		if (post(context, REGISTER_URL, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		}
		return false;
	}

	public static void unregister(Context context, String regId) {
		if (post(context, UNREGISTER_URL, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	private static boolean post(Context context, String url, String regId) {
		// The form pairs the registration id with the device and user ids held by User.
		User user = new User(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("regId", regId);
		map.put("device_id", user.getDeviceId());
		map.put("user_id", user.getUserId());
		try {
			// Any reply body that contains "true" anywhere counts as success. Network or parsing
			// errors are logged and reported as false instead of being thrown.
			return HttpUtil.httpContent(url, HttpUtil.GetParserBundle(map, context), context).contains("true");
		} catch (Exception e) {
			Log.w(TAG, "push registration call failed: " + url, e);
			return false;
		}
	}
}
