/*
 * Checks that every activity declared in the app manifest can be built and set up under
 * Robolectric with each set of extras its callers pass, and that none finishes itself during
 * setup. The test first records one or more Bundles per activity simple name in calls. It then
 * compares those names with the manifest's activity names, so a declared screen with no recorded
 * call fails. Finally it launches each screen once per Bundle. A JPEG is written first because
 * several extras point at that file.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.FileUtils;

/** Every activity of the manifest opens with each form of its callers' extras, layout and all. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestCase {
	/**
	 * Keyed by activity simple name. Insertion order is kept, so screens launch in the order they
	 * were recorded. A name recorded twice holds two Bundles, and each is launched separately.
	 */
	private final Map<String, List<Bundle>> calls = new LinkedHashMap<String, List<Bundle>>();

	/**
	 * Extras arrive as alternating key/value pairs, so an odd count reads past the array end.
	 * Integer and Double values get typed puts and anything else is cast to String, so another
	 * value type throws ClassCastException. For example, call("X", "type", 1) stores int 1 under
	 * "type".
	 */
	private void call(String screen, Object... extras) {
		Bundle b = new Bundle();
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Integer) {
				b.putInt((String) extras[i], (Integer) v);
			} else if (v instanceof Double) {
				b.putDouble((String) extras[i], (Double) v);
			} else {
				b.putString((String) extras[i], (String) v);
			}
		}
		// The first call for a screen creates its list, and later calls append to it.
		if (!calls.containsKey(screen)) {
			calls.put(screen, new ArrayList<Bundle>());
		}
		calls.get(screen).add(b);
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() throws Exception {
		// Writes a real, decodable image at the path FileUtils reports, and creates its parent
		// directories first so the FileOutputStream can open it.
		String picture = FileUtils.getToDealImageFullPath();
		new File(picture).getParentFile().mkdirs();
		// A 120 by 160 bitmap filled with one colour, saved as JPEG at quality 90.
		Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(180, 90, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Gives the User a username and user id before any screen is launched.
		User user = new User(RuntimeEnvironment.getApplication());
		user.setUsername("demo");
		user.setUserId("1");
		double lat = 39.9149, lon = 116.4109;
		// These screens are recorded with an empty Bundle, so they launch with no extras.
		// ShoeShelfListActivity gets a second form just below.
		for (String s : new String[] { "WelcomeActivity", "GuideNewActivity", "InterAttentionActivity",
				"HomeNewActivity", "AboutActivity", "AdviseActivity", "BrandNewActivity", "CaredMerchantsActivity",
				"CaredMerchantsListActivity", "NearbyMerchantsListActivity", "SearchMerchantActivity", "CategoryActivity",
				"CategoryNewActivity", "MoreActivity", "SearchFieldActivity", "SearchHistoryActivity", "ShoeShelfActivity",
				"ShoeShelfListActivity", "TrendWallActivity", "UserLogin", "WaterFallActivity" }) {
			call(s);
		}
		call("ShoeShelfListActivity", "content_type", "favorite");
		call("CameraActivity", "imgPath", picture);
		call("DoodleActivity", "source", "graffiti");
		call("InteractiveActivity", "source", "photograph", "path", picture);
		call("InteractiveActivity", "source", "album", "path", picture);
		call("ArtInteractiveActivity", "source", "photograph", "path", picture);
		call("PhotoSearchPreview", "source", "photograph", "path", picture, "original", picture);
		call("PhotoSearchPreview", "source", "graffiti", "path", picture);
		call("ShowSearchListActivity", "listshowtype", "text", "keyword", "耐克");
		call("ShowSearchListActivity", "listshowtype", "category", "type", "男", "style", "跑步鞋");
		call("ShowSearchListActivity", "listshowtype", "similar", "uukey", "s01");
		call("ShowSearchListActivity", "listshowtype", "image", "source", "album", "actionPath", picture,
				"original", picture, "type", "manSports", "pathType", "photograph");
		call("ShowSearchListActivity", "listshowtype", "history", "url", "shoe/s01a_default_size.png",
				"imageType", "manSports", "thumb", "shoe/s01a_default_size.png");
		call("ShoesDetailActivity", "uukey", "s01");
		call("SoxiekeWebActivity", "url", "http://www.shoefinder.example/promo/summer.html", "from", "home");
		call("SoxiekeWebActivity", "url", "http://m.shoemall.example/pin/1", "from", "trend");
		call("DiscountActivity", "url", "soxieke/phone/mch/barcode.jsp", "from", "home");
		// Three forms that differ only in the int "type" extra (1, 3 and 88), and each one is
		// launched.
		call("MerchantRelatedActivity", "uuid", "1", "lat", lat, "lon", lon, "type", 1);
		call("MerchantRelatedActivity", "uuid", "1", "lat", lat, "lon", lon, "type", 3);
		call("MerchantRelatedActivity", "uuid", "1", "lat", lat, "lon", lon, "type", 88);
		call("MerchantDetailActivity", "uuid", "1", "lat", lat, "lon", lon);
		call("MerchantRecommendActivity", "uuid", "1");
		call("MerchantLocationActivity", "uuid", "1", "lat", lat, "lon", lon);
		call("MerchantDiscountActivity", "uuid", "1", "lat", lat, "lon", lon);

		// Declared activity names are fully qualified, so only the text after the last dot is
		// kept, matching the keys of calls. For example,
		// "com.dorraro.shoes.activity.AboutActivity" becomes "AboutActivity".
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] declared = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		TreeSet<String> manifest = new TreeSet<String>();
		for (ActivityInfo a : declared) {
			manifest.add(a.name.substring(a.name.lastIndexOf('.') + 1));
		}
		// Both sides are sorted sets, so order and duplicates don't matter. The test fails if a
		// screen is declared but never recorded, or recorded but not declared.
		assertEquals(manifest, new TreeSet<String>(calls.keySet()));

		for (Map.Entry<String, List<Bundle>> e : calls.entrySet()) {
			// A recorded name that is not a class in the activity package makes Class.forName
			// throw, which fails the test.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName("com.dorraro.shoes.activity." + e.getKey());
			for (Bundle extras : e.getValue()) {
				String what = e.getKey() + " " + extras;
				Activity a;
				try {
					// setup() runs the activity through create, start, resume and visible. A
					// RuntimeException from any of these is rethrown with the screen name and its
					// extras in the message.
					a = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
							.putExtras(extras)).setup().get();
				} catch (RuntimeException ex) {
					throw new AssertionError(what + " did not open", ex);
				}
				// A screen that calls finish() during setup builds without error but fails here.
				assertFalse(what + " closed itself", a.isFinishing());
			}
		}
	}
}
