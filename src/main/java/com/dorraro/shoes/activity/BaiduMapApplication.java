/*
 * Creates the process-wide map manager when the application starts and initialises it with
 * mStrKey. The manager is kept in a public field for other code to reach through the Application
 * object.
 */
package com.dorraro.shoes.activity;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * Holds the one map manager of the process, made and initialised with the map key on start.
 */
public class BaiduMapApplication extends Application {
	public BMapManager bMapManager = null;
	public String mStrKey = "YOUR_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		bMapManager = new BMapManager(this);
		bMapManager.init(mStrKey, new MyGeneralListener());
	}

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetPermissionState(int iError) {
			// Only logs; a refused key does not stop the application.
			Log.w("BaiduMapApplication", "map key refused, error " + iError);
		}
	}
}
