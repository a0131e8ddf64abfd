/*
 * Answers connectivity questions from the system's active network and reads the app's version
 * code. Both network checks go through activeNetwork, which yields null when the service or an
 * active network is missing, and null counts as offline.
 */
package com.dorraro.shoes.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ProNetworkManager {
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean IsExistNet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean checkWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only a connected Wi-Fi network counts; mobile or other network types return false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The app's versionCode, or 0 when the package cannot be read. */
	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
