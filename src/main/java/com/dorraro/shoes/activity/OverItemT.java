/*
 * Map overlay holding exactly one item, built from the bundle's lat, lon and uuid. The first tap
 * fetches the shop detail for uuid on a worker thread, swaps in an item carrying name and address,
 * and shows a popup. Later taps reuse that item without refetching. showPopup creates a text view
 * if none was given, places it above the marker and attaches it to the map view.
 */
package com.dorraro.shoes.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one shop marker on the map. A tap on it shows the shop's name and address (read once from the
 * shop's detail) in a popup over the marker; a tap on the popup hides it.
 */
public class OverItemT extends ItemizedOverlay<OverlayItem> {
	private final Context context;
	private final MapView mapView;
	private final String uuid;
	private final Drawable marker;
	/**
	 * Bound to the thread that builds the overlay; the worker posts through it, so item and the
	 * popup change only there.
	 */
	private final Handler handler = new Handler();
	private OverlayItem item;
	private View popView;

	public OverItemT(Drawable marker, Context context, Bundle bundle, View popView, MapView mapView) {
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.context = context;
		this.mapView = mapView;
		this.popView = popView;
		this.uuid = bundle.getString("uuid");
		// Degrees become the map's integer microdegrees: a lat of 30.5 gives 30500000.
		GeoPoint point = new GeoPoint((int) (bundle.getDouble("lat") * 1E6), (int) (bundle.getDouble("lon") * 1E6));
		item = new OverlayItem(point, null, null);
		// populate must run after item is set, because it calls createItem for each of the size()
		// items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return item;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	protected boolean onTap(int index) {
		// Only an item made from a fetched detail has a title; the constructor's item has none.
		if (item.getTitle() != null) {
			showPopup();
			return true;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					User user = new User(context);
					Map<String, String> toDealMap = new HashMap<String, String>();
					toDealMap.put("device_id", user.getDeviceId());
					toDealMap.put("user_id", user.getUserId());
					String resp = HttpUtil.httpContent("http://inapi.shoes.example/api/phone/mch/detail_" + uuid + ".jsp",
							HttpUtil.GetParserBundle(toDealMap, context), context);
					// A failed request, or a reply without shop, name or address, throws and is
					// only logged. That leaves item untitled, so the next tap tries again.
					JSONObject shop = new JSONObject(resp).getJSONObject("shop");
					final OverlayItem named = new OverlayItem(item.getPoint(), shop.getString("name"), shop.getString("address"));
					handler.post(new Runnable() {
						public void run() {
							item = named;
							populate();
							showPopup();
						}
					});
				} catch (Exception e) {
					Log.w("OverItemT", "shop detail not read", e);
				}
			}
		}.start();
		return true;
	}

	private void showPopup() {
		if (popView == null) {
			TextView text = new TextView(context);
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setPadding(12, 8, 12, 8);
			text.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			popView = text;
		}
		if (popView instanceof TextView) {
			((TextView) popView).setText(item.getTitle() + "\n" + item.getSnippet());
		}
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popView.measure(any, any);
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		// Centres the popup on the marker's x and lifts it above the marker. A marker at (200,
		// 300), 40 px tall, with a 120×50 popup gives margins 140 and 210. Both margins are
		// floored at 0.
		lp.leftMargin = Math.max(0, p.x - popView.getMeasuredWidth() / 2);
		lp.topMargin = Math.max(0, p.y - marker.getIntrinsicHeight() - popView.getMeasuredHeight());
		// The first show attaches the view; later shows only move it, since adding a view that
		// already has a parent throws.
		if (popView.getParent() == null) {
			mapView.addView(popView, lp);
		} else {
			popView.setLayoutParams(lp);
		}
		popView.setVisibility(View.VISIBLE);
	}
}
