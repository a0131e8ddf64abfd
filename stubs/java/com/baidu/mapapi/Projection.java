// Stand-in for the Baidu map SDK 1.x interface com.baidu.mapapi.Projection (map points to view pixels).
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
