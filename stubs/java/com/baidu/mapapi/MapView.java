// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MapView: no map tiles, only a plain
// placeholder ground with its overlays drawn over it at their points, optional zoom buttons, and
// taps handed to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;
	private static final int GROUND = Color.rgb(0xE6, 0xE2, 0xD6);

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	/** Zooming here is a jump with no animation, so overlays are drawn at every zoom level anyway. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	/** A flat projection around the centre: 256 * 2^zoom pixels span 360 degrees. */
	public Projection getProjection() {
		return projection;
	}

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			double scale = pixelsPerDegree();
			Point p = out != null ? out : new Point();
			// Longitude and latitude scale linearly here, unlike the SDK's Mercator map, so points
			// far from the centre sit elsewhere than on the real map.
			p.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
			p.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * scale);
			return p;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerDegree();
			int lat = center.getLatitudeE6() + (int) Math.round((getHeight() / 2 - y) / scale * 1E6);
			int lon = center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale * 1E6);
			return new GeoPoint(lat, lon);
		}
	};

	private double pixelsPerDegree() {
		return 256.0 * (1 << zoom) / 360.0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills the view with one flat colour, where the SDK's MapView draws map tiles.
		canvas.drawColor(GROUND);
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finished touch counts as a tap; dragging never pans this map, as it does the
		// SDK's.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
