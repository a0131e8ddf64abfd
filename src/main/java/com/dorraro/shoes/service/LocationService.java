/*
 * Background service that follows the device location, saves it, turns it into a city and
 * province, and then sets up push registration. The path of a fix runs through the listener built
 * in onCreate: User.setLatLon, then mkSearch.reverseGeocode. The answer arrives in
 * onGetAddrResult, which saves the city and province, calls registerNotification, and sets the
 * located flag. onStartCommand makes sure the application's shared BMapManager exists and is
 * started, then creates mkSearch. onDestroy removes the listener, stops the manager and cancels
 * any pending registration task. The service cannot be bound.
 */
package com.dorraro.shoes.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.google.android.gcm.GCMRegistrar;
import com.dorraro.shoes.activity.BaiduMapApplication;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.ServerUtilities;

public class LocationService extends Service {
	/**
	 * Shared with the application; the manager lives there, not in this service.
	 */
	private BaiduMapApplication app = null;
	private MKSearch mkSearch = null;
	private LocationListener mLocationListener = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {				
				if (location != null) {
					try{
						new User(LocationService.this).setLatLon(location.getLatitude(), location.getLongitude());
						// GeoPoint takes integer micro-degrees, so each coordinate is scaled by
						// 1E6 and truncated, e.g. 39.9151234 becomes 39915123.
						mkSearch.reverseGeocode(new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6)));
					}catch(Exception e){
						stopSelf();
					}
				}
			}

		};
		app = (BaiduMapApplication) this.getApplication();
		app.bMapManager.getLocationManager().requestLocationUpdates(mLocationListener);
		app.bMapManager.start();
		super.onCreate();
	}
	
	/**
	 * Non-null only while a server registration is in flight; onDestroy cancels it in that case.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	private void registerNotification(){
		// 注册手机，创建此手机的唯一标识，用于推送消息
		final String regId = GCMRegistrar.getRegistrationId(this);

		// An empty id means no GCM registration yet, so only the GCM step runs here, not the
		// app-server one.
		if (regId.equals("")) {
			// Registers the device with GCM.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.

			} else {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the task in onDestroy().
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(context,
								regId);
						// Registration with the app server failed, so
						// unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared on completion so that onDestroy cancels only a task that has not
						// finished.
						mRegisterTask = null;
					}

				};				
				mRegisterTask.execute(null, null, null);
			}
		}		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Service started", "true");
        boolean isSuccess = false;
        app = (BaiduMapApplication) this.getApplication();
        // isSuccess stays false when the manager already exists, so the notify interval is set
        // only on the call that created and initialized it.
        if (app.bMapManager == null) {
        	app.bMapManager = new BMapManager(getApplication());
	        /**
	         * 如果BMapManager没有初始化则初始化BMapManager
	         */
	        isSuccess = app.bMapManager.init(app.mStrKey,  
	            new BaiduMapApplication.MyGeneralListener());
        }
        if(isSuccess){
        	app.bMapManager.getLocationManager().setNotifyInternal(6, 3);        	
        }               
        app.bMapManager.start();   
        
        // A new MKSearch is created on every start command, replacing the previous one and its
        // listener.
        mkSearch = new MKSearch();
        mkSearch.init(app.bMapManager, new MKSearchListener(){
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// City and province are saved before the located flag is set, so anything that
				// sees the flag can read both. Push registration runs on every address result; a
				// failed search leaves all of them to the next fix.
				if (res == null || error != 0) {
					return;
				}
				MKGeocoderAddressComponent mkgeoInfo = res.addressComponents;	
				new User(LocationService.this).setCity(mkgeoInfo.city);
				new User(LocationService.this).setProvince(mkgeoInfo.province);
				registerNotification();	    		
				new User(LocationService.this).setLocationed();
				Log.i("Location Gained", "true");
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}
        	
        });
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i("Service Stop", "true");
		BaiduMapApplication app = (BaiduMapApplication) this.getApplication();
		// The manager is stopped here even though other parts of the app use it.
		app.bMapManager.getLocationManager().removeUpdates(mLocationListener);
		app.bMapManager.stop();				
		// cancel(true) may interrupt the background server registration.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Releases the GCM library's resources tied to this context.
		GCMRegistrar.onDestroy(this);		
		super.onDestroy();
	}

}
