/*
 * Shadow of ContextImpl that keeps Robolectric's service-intent validation only for apps targeting
 * SDK 21 or higher.
 */
package com.dorraro.shoes;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host set-up: Android lets an app that targets an SDK below 21 start and stop a service by an
 * implicit intent (it only logs a warning); Robolectric refuses it for every target. This keeps
 * Android's rule, so the app's implicit LocationService intent is recorded like any other.
 */
@Implements(className = "android.app.ContextImpl")
public class OldTargetContextShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// For example, a target of 19 skips the check entirely, while a target of 21 runs
		// Robolectric's own validation, which rejects implicit intents.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
