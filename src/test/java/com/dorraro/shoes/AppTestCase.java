/*
 * Shared base for the Robolectric tests: it makes sure the stub shoe server is up before each test
 * class, then offers helpers that build and resume activities, follow the intents they start, pump
 * the main looper until a condition holds, read texts, result cells and image resources out of
 * views, send touch events, and stage the device's position, geocoder answer and network reach.
 * The waiting helpers build on each other: loaded and the tests' own checks go through waitFor.
 * waitFor idles the paused main looper between polls, so results posted back from background
 * threads are handled before each check.
 */
package com.dorraro.shoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dorraro.shoes.activity.BaiduMapApplication;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.ShowSearchListActivity;
import com.dorraro.shoes.bean.User;

import stubserver.ShoeServer;

/** Runs each test under Robolectric with the stub shoe service serving on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Runs before the first test of every subclass, so the server is up before any activity
	 * reaches it.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ShoeServer.ensureStarted();
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is on the wall clock, not the looper clock, because the loop waits with
		// real sleeps.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs everything already queued on the paused main looper, so work
			// posted by background threads is handled before the check; waitFor(() -> true)
			// therefore flushes the queue once and returns.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is tested only after a failed check, so a condition that becomes true
			// on the last poll still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The real sleep gives background threads time to finish and post their results.
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// The activity comes back created, started, resumed and attached to a window, so its views
		// are laid out before the test reads them.
		return c.setup().visible().get();
	}

	/** The activity the given one started last, built and resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// next throws unless the last started intent names type; that intent, with its extras, is
		// what the new activity is built from.
		return start(type, next(from, type));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every visible text under the view, joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so the recursion stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and each text ends with a newline: two texts "A" and "B" give
		// "A\nB\n", which is why callers trim.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// Children are walked depth first in child order, so the joined texts follow the layout's
		// order.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The next screen started, checked to be of this class. */
	protected static Intent next(ContextWrapper from, Class<?> type) {
		// Taking the intent removes it from the shadow's record, so a following call sees a
		// different one or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The null test comes first so getComponent is never called on null; the class is compared
		// by full name.
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		}
		return next;
	}

	/** Runs the main looper for this many milliseconds of its clock. */
	protected static void idle(long ms) {
		// idleFor advances the looper's clock and runs the messages due within it, so a post
		// delayed by 5 s runs with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger put down at the first point, moved in ten steps to the second, and lifted. */
	protected static void drag(View v, float x1, float y1, float x2, float y2) {
		// All events share down time t; the moves come 10 ms apart and the lift at t + 110, 10 ms
		// after the last move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i sits i tenths of the way along: from x 0 to 100 the moves land at 10, 20, ...
			// 100, so the last move is already at the end point.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A short press and lift at one point. */
	protected static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The lift comes 50 ms after the press at the same point, with no move between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected static Bitmap snapshot(View v) {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The resource the picture of the image view with this id was made from. */
	protected static int imageRes(View root, int id) {
		// The drawable's Robolectric shadow records the resource id it was made from; the view
		// with this id must be an ImageView that has a drawable.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** ShowSearchListActivity in this mode, with extras as name, value pairs. */
	protected static ShowSearchListActivity list(String mode, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSearchListActivity.class);
		intent.putExtra("listshowtype", mode);
		// Extras are read in pairs, so list("m", "a", "b") puts a = "b"; an odd count makes
		// extras[i + 1] throw.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(ShowSearchListActivity.class, intent);
	}

	/** The result grid once an adapter other than the given one is set. */
	protected static GridView loaded(Activity list, final Object old) throws Exception {
		final GridView grid = (GridView) list.findViewById(R.id.shoes_list_gridview);
		// The adapter is compared by identity: null waits for the first adapter, and passing the
		// current one waits for a reload that sets a new adapter.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter() != old);
		return grid;
	}

	/** Each result cell's description and price, one cell a line. */
	protected static String cells(GridView grid) {
		StringBuilder sb = new StringBuilder();
		// getView with a null convert view inflates a fresh cell for every row, whether or not the
		// row is on screen; output looks like "A|p1\nB|p2".
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			sb.append(i == 0 ? "" : "\n").append(((TextView) cell.findViewById(R.id.artno)).getText()).append('|')
					.append(((TextView) cell.findViewById(R.id.price)).getText());
		}
		return sb.toString();
	}

	/** A device id no earlier test used; returns the device's user. */
	protected static User newDevice() {
		User user = new User(RuntimeEnvironment.getApplication());
		// The random UUID suffix makes each call's id different from every earlier one.
		user.setDeviceId("DEV" + UUID.randomUUID());
		return user;
	}

	/** The device's part: a position fix and the address its geocoder answers for it. */
	protected static void deviceHasPosition(double lat, double lon, String province, String city) {
		BaiduMapApplication app = (BaiduMapApplication) RuntimeEnvironment.getApplication();
		// The last known GPS fix is set on the LocationManager's shadow.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon));
		// Only the admin area and locality are set; the shadow geocoder answers every reverse
		// lookup with this one-item list.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		// The geocoder is read by reflection from the field named "geocoder" on app.bMapManager,
		// so renaming that field breaks these helpers only at run time.
		shadowOf((android.location.Geocoder) ReflectionHelpers.getField(app.bMapManager, "geocoder"))
				.setFromLocation(Arrays.asList(address));
	}

	/** From now on every connection the app opens is refused, as with the network down; returns the selector that undoes it. */
	protected static ProxySelector offline() {
		// The caller must pass the returned selector back to ProxySelector.setDefault, or every
		// later test in this JVM stays offline.
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI gets this one SOCKS proxy as its only choice, so no connection is ever
				// tried directly.
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			// Left empty, so a failure changes nothing for later selections.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return online;
	}

	/** The device's part: its geocoder fails, as without a network. */
	protected static void geocoderFails() {
		BaiduMapApplication app = (BaiduMapApplication) RuntimeEnvironment.getApplication();
		// Once an error message is set, the shadow geocoder's lookups throw an IOException
		// carrying it.
		shadowOf((android.location.Geocoder) ReflectionHelpers.getField(app.bMapManager, "geocoder"))
				.setErrorMessage("network unreachable");
	}

	protected static Location fix(double lat, double lon) {
		// Only the provider, latitude, longitude and a time of now are set on the fix.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
