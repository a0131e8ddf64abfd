// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MKLocationManager: while its manager is
// started it takes fixes from Android's GPS and network providers and hands each to its listeners
// on the main thread; on start the freshest last known fix is handed on first.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final String TAG = "MKLocationManager";
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private long minTimeMs = 0;
	private boolean started = false;

	private final android.location.LocationListener fixListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (started) {
			postLastKnown(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	/** Sets the interval of fixes in seconds; the providers are asked for the shorter one. */
	public boolean setNotifyInternal(int nMaxSecond, int nMinSecond) {
		if (nMinSecond < 0 || nMinSecond > nMaxSecond) {
			return false;
		}
		minTimeMs = nMinSecond * 1000L;
		if (started) {
			locationManager.removeUpdates(fixListener);
			requestProviders();
		}
		return true;
	}

	void start() {
		if (started) {
			return;
		}
		started = true;
		requestProviders();
		for (LocationListener l : listeners) {
			postLastKnown(l);
		}
	}

	void stop() {
		if (started) {
			started = false;
			locationManager.removeUpdates(fixListener);
		}
	}

	private void requestProviders() {
		List<String> present = locationManager.getAllProviders();
		for (String provider : PROVIDERS) {
			if (!present.contains(provider)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(provider, minTimeMs, 0, fixListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			}
		}
	}

	private void postLastKnown(final LocationListener listener) {
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "no last fix from " + provider, e);
			}
		}
		if (best == null) {
			return;
		}
		final Location fix = best;
		handler.post(new Runnable() {
			public void run() {
				if (started && listeners.contains(listener)) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}
}
