// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MapActivity (the activity a MapView lives in).
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return mapManager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
