// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.BMapManager: location comes from
// Android's LocationManager (MKLocationManager) and addresses from Android's Geocoder (MKSearch).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {
	/** Baidu 1.x error code for a refused map key. */
	static final int E_PERMISSION_DENIED = 300;

	/** The one Geocoder every MKSearch on this manager asks. */
	final Geocoder geocoder;
	private final MKLocationManager locationManager;
	private boolean initialised = false;

	public BMapManager(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		geocoder = new Geocoder(app);
		locationManager = new MKLocationManager(app);
	}

	/** The stand-in has no key service: any non-empty key is accepted. */
	public boolean init(String strKey, MKGeneralListener listener) {
		initialised = strKey != null && strKey.length() > 0;
		if (!initialised && listener != null) {
			listener.onGetPermissionState(E_PERMISSION_DENIED);
		}
		return initialised;
	}

	public boolean start() {
		if (!initialised) {
			return false;
		}
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
