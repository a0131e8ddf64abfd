package com.dorraro.shoes.ui;

import android.util.Log;

public class LogUtil {

	/**
	 * For logging events internally.
	 */
	public static void i(String msg) {
		Log.i("Sotu Info", msg);
	}

	public static void e(String msg) {
		Log.e("Sotu Error", msg);
	}

	/**
	 * Builds a LogCat tag for the given class.
	 */
	public static String makeLogTag(Class cls) {
		// For example, makeLogTag(LogUtil.class) returns "Androidpn_LogUtil".
		return "Androidpn_" + cls.getSimpleName();
	}
}
