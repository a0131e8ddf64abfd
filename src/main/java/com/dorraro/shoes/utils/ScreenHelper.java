/*
 * Reads the display's current width and height in pixels from the context's resources.
 */
package com.dorraro.shoes.utils;

import android.content.Context;

public class ScreenHelper {
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
