// Stand-in for the legacy GCM client class com.google.android.gcm.GCMBroadcastReceiver (declared in
// the manifest only): hands each push intent on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		handOn(context, new Intent(intent));
	}

	static void handOn(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
