/*
 * Static, synchronized stack of activities: addActivity pushes one after pruning entries that are
 * already finishing, and the remove methods pop from the top and finish what they pop, so screens
 * close newest first.
 */
package com.dorraro.shoes.utils;

import java.util.LinkedList;

import android.app.Activity;

/**
 * The stack of open search result screens.
 */
public class ActivityManager {
	private static final LinkedList<Activity> stack = new LinkedList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		// Walking backwards keeps the indexes of entries not yet visited valid while removing.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).isFinishing()) {
				stack.remove(i);
			}
		}
		stack.add(activity);
	}

	/** Finishes and drops the screen added last. */
	public static synchronized void removeActivity() {
		if (!stack.isEmpty()) {
			finish(stack.removeLast());
		}
	}

	public static synchronized void removeAllActivity() {
		while (!stack.isEmpty()) {
			finish(stack.removeLast());
		}
	}

	private static void finish(Activity activity) {
		// Skips activities that are already finishing, so finish is not requested twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
