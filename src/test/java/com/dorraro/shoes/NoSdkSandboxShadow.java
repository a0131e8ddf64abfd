/*
 * Shadow that answers the platform's SDK-sandbox activity check with false for every context and
 * intent.
 */
package com.dorraro.shoes;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up for the tab screens (LocalActivityManager): this host has no SDK sandbox, so their
 * intents are never sandbox ones (Robolectric on SDK 35 otherwise fails on a null system context).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// A constant false, so callers always take the ordinary, non-sandbox path.
		return false;
	}
}
