// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MKSearch: reverse geocoding only, through
// Android's Geocoder; the address's admin area and locality come back to the listener as province
// and city, on the main thread; a failed search comes back as a null result with an error code.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class MKSearch {
	private static final String TAG = "MKSearch";
	/** Baidu 1.x error code for a failed network request. */
	static final int E_NETWORK_CONNECT = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null && listener != null;
	}

	/** Returns 0 when the search is under way, -1 when it cannot be made. */
	public int reverseGeocode(GeoPoint pt) {
		if (manager == null || listener == null || pt == null || !Geocoder.isPresent()) {
			return -1;
		}
		final Geocoder geocoder = manager.geocoder;
		final double lat = pt.getLatitudeE6() / 1E6;
		final double lon = pt.getLongitudeE6() / 1E6;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocation(lat, lon, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					deliver(addresses);
				}

				@Override
				public void onError(String errorMessage) {
					Log.w(TAG, "reverse geocoding failed: " + errorMessage);
					fail();
				}
			});
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						deliver(geocoder.getFromLocation(lat, lon, 1));
					} catch (IOException e) {
						Log.w(TAG, "reverse geocoding failed", e);
						fail();
					}
				}
			}.start();
		}
		return 0;
	}

	private void deliver(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			Log.w(TAG, "no address for this point");
			return;
		}
		Address address = addresses.get(0);
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = address.getAdminArea();
		info.addressComponents.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		final MKSearchListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onGetAddrResult(info, 0);
			}
		});
	}

	private void fail() {
		final MKSearchListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onGetAddrResult(null, E_NETWORK_CONNECT);
			}
		});
	}
}
