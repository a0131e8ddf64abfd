// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.Overlay (a layer drawn over a MapView).
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at point p; true when this layer took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
