// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MapActivity (the activity a MapView lives in).
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
