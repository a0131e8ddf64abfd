/*
 * Shows one shop's position on a Baidu map. onCreate logs an analytics event and makes sure the
 * application-wide BMapManager exists and is started. It then centers the map at zoom 15 on the
 * "lat"/"lon" extras and adds an OverItemT overlay built from the marker drawable and the extras
 * bundle. The manager is shared through BaiduMapApplication, so onPause stops it, onResume
 * restarts it and onDestroy stops it again.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.dorraro.shoes.utils.EventStat;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MerchantLocationActivity extends MapActivity {

	private BaiduMapApplication app = null;
	private View mPopView = null;
	private Bundle bundle;
	private MapView mapView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.MERCHAT_INFO, EventStat.SHOP_LOCAITON);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventHashMap);
		
		setContentView(R.layout.merchant_location_activity);
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		app = (BaiduMapApplication)getApplication();
		// The manager is created and initialized only once per application; every later visit
		// reuses app.bMapManager and only starts it.
		if (app.bMapManager == null) {
			app.bMapManager = new BMapManager(getApplication());
			app.bMapManager.init(app.mStrKey, 
					new BaiduMapApplication.MyGeneralListener());
		}
		app.bMapManager.start();
        // The manager is started and handed to initMapActivity before the MapView is looked up and
        // configured.
        super.initMapActivity(app.bMapManager);
		mapView = (MapView)findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		MapController mMapController = mapView.getController();
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated; for
		// example, 31.2304 becomes 31230400. A missing extra reads as 0.0.
		GeoPoint point = new GeoPoint((int) (bundle.getDouble("lat") * 1E6),
				(int) (bundle.getDouble("lon") * 1E6));
		mMapController.setCenter(point); 
		mMapController.setZoom(15); 
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		// A Drawable draws nothing until it has bounds, so the marker gets its own intrinsic size
		// anchored at 0,0.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// mPopView has not been assigned at this point, so the overlay receives null for it.
		OverItemT overitem = new OverItemT(marker, this, bundle,mPopView,mapView);
		mapView.getOverlays().add(overitem);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		BaiduMapApplication app =  (BaiduMapApplication)this.getApplication();
		// The shared manager stops while this screen is in the background, and onResume starts it
		// again.
		app.bMapManager.stop();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		BaiduMapApplication app =  (BaiduMapApplication)this.getApplication();
		app.bMapManager.start();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		BaiduMapApplication app =  (BaiduMapApplication)this.getApplication();
		app.bMapManager.stop();
		
		  mapView.destroyDrawingCache(); 

		System.gc();
		super.onDestroy();
	}
	
	
}
