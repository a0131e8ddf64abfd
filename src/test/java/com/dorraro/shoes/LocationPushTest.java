/*
 * Checks, under Robolectric, the app's location and push paths from end to end. The location
 * service writes each fix and its province and city onto the User, and stops listening once
 * destroyed. GCM registration reaches the server and can be undone, and a held registration is
 * resent only when the server lacks it. Push broadcasts post notifications whose tap intents open
 * the screen their uri selects. Every test starts from a fresh device with a known position, and
 * services are never run by the framework: the helpers pull each intent off the shadow
 * application's queue of started services in order, so each helper must take exactly the intent it
 * expects before the next one looks.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import com.dorraro.shoes.activity.GCMIntentService;
import com.dorraro.shoes.activity.MoreActivity;
import com.dorraro.shoes.activity.NearbyMerchantsListActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.WelcomeActivity;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.service.LocationService;
import com.google.android.gcm.GCMRegistrar;

/** The location service, push registration and push messages. */
public class LocationPushTest extends AppTestCase {
	/**
	 * Action of the broadcast push() sends; with the app's package added as its category, it is
	 * delivered to the app's GCM receiver as a network push would be.
	 */
	private static final String PUSH = "com.google.android.c2dm.intent.RECEIVE";
	private Application app;
	private User user;
	/**
	 * Shadow of the system LocationManager, used to inject fixes and to see which listeners are
	 * still registered.
	 */
	private ShadowLocationManager locations;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		user = newDevice();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Every test begins located at this fix and place; the first test's opening assertions
		// compare against these exact values.
		deviceHasPosition(30.27, 120.15, "浙江省", "杭州市");
	}

	@Test
	public void locationServiceStoresFixAndAddressThenStops() throws Exception {
		ServiceController<LocationService> service = startLocationService();
		waitFor(() -> user.isLocationed());
		assertEquals(30.27, user.getLatLon()[0], 0);
		assertEquals(120.15, user.getLatLon()[1], 0);
		assertEquals("浙江省", user.getProvince());
		assertEquals("杭州市", user.getCity());
		// startLocationService already took the LocationService intent off the queue, so the next
		// started service is the GCM registration the located service asked for.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());

		// Reverse geocoding of the next fix fails: the fix is kept, the place stays.
		geocoderFails();
		locations.simulateLocation(fix(31.23, 121.47));
		// Waiting on the new latitude ensures the failed geocoding has run before the city is
		// checked.
		waitFor(() -> user.getLatLon()[0] == 31.23);
		assertEquals(121.47, user.getLatLon()[1], 0);
		assertEquals("杭州市", user.getCity());

		service.destroy();
		// Destroying the service must remove its location listener; otherwise the fix below would
		// still be delivered.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		locations.simulateLocation(fix(22.54, 114.06));
		waitFor(() -> true);
		// The fix sent after destroy leaves the stored latitude at 31.23, the value from the
		// previous step.
		assertEquals(31.23, user.getLatLon()[0], 0);
	}

	@Test
	public void pushRegistrationReachesServerAndIsUndone() throws Exception {
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		// register only queues an intent for GCMIntentService; runGcm takes that intent and runs
		// it, after which the server flag becomes true.
		runGcm();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));

		GCMRegistrar.unregister(app);
		runGcm();
		waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void heldRegistrationIsSentAgainOnlyWhenServerLacksIt() throws Exception {
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		runGcm();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		String regId = GCMRegistrar.getRegistrationId(app);

		ServiceController<LocationService> service = startLocationService();
		waitFor(() -> user.isLocationed());
		// With the server already holding the id, locating starts no further service, so the queue
		// is empty.
		assertNull(shadowOf(app).getNextStartedService());
		service.destroy();

		// Clearing both flags makes the next start locate again while the device still holds its
		// registration id.
		GCMRegistrar.setRegisteredOnServer(app, false);
		user.resetLocationed();
		startLocationService();
		waitFor(() -> user.isLocationed() && GCMRegistrar.isRegisteredOnServer(app));
		// The same id reaches the server without a new GCM registration: the id is unchanged and
		// no service was started.
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushMessagesNotifyAndOpenTheirScreen() throws Exception {
		// The one session created here reports the values stored by each later push, so it reads
		// them at each call rather than once at construction.
		NotificationSession session = new NotificationSession(app);
		Notification n = push("url:http://m.shoemall.example/pin/1", "新品上市", "春季新款到店");
		assertEquals("新品上市", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("春季新款到店", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.dorraro.shoes.activity.SoxiekeWebActivity", open.getComponent().getClassName());
		assertEquals("url:http://m.shoemall.example/pin/1", open.getStringExtra("url"));
		// A url: message stores type 2 and opens the web screen with the whole uri as its url
		// extra.
		assertEquals("2", session.getType());

		// A uuid:N&geo:lat,lon message opens the merchant screen with uuid, lat, lon and type 88,
		// and stores type 3 with the same uuid and position; for example, geo:39.91,116.41 gives
		// lat 39.91 and lon 116.41.
		open = shadowOf(push("uuid:3&geo:39.91,116.41", "优惠", "附近商户有优惠").contentIntent).getSavedIntent();
		assertEquals("com.dorraro.shoes.activity.MerchantRelatedActivity", open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("uuid"));
		assertEquals(39.91, open.getDoubleExtra("lat", 0), 0);
		assertEquals(116.41, open.getDoubleExtra("lon", 0), 0);
		assertEquals(88, open.getIntExtra("type", 0));
		assertEquals("3", session.getType());
		assertEquals("3", session.getUUid());
		assertEquals(116.41, session.getLatLon()[1], 0);

		// Any other uri opens the home screen and stores type 1.
		open = shadowOf(push("hello", "你好", "欢迎回来").contentIntent).getSavedIntent();
		assertEquals("com.dorraro.shoes.activity.HomeNewActivity", open.getComponent().getClassName());
		assertEquals("1", session.getType());

		// A later url push must not rewrite the first notification's intent, which still carries
		// its own url.
		push("url:http://m.shoemall.example/pin/3", "新品上市", "夏季新款到店");
		assertEquals("url:http://m.shoemall.example/pin/1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
	}

	@Test
	public void stoppedAppOpensWelcomeWhichRoutesByType() throws Exception {
		user.setUerFirstUse("true");
		MoreActivity more = start(MoreActivity.class, null);
		// Exiting from the More screen leaves the app stopped, so the next push opens
		// WelcomeActivity instead of the target screen, while the session still records type 2.
		shadowOf(more).clickMenuItem(R.id.menu_exit);
		waitFor(() -> more.isFinishing());

		Notification n = push("url:http://m.shoemall.example/pin/2", "活动", "限时折扣");
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", new NotificationSession(app).getType());

		// Started with the notification's intent, WelcomeActivity forwards to the screen the
		// stored type selects and then resets the type to 1.
		final WelcomeActivity welcome = start(WelcomeActivity.class, open);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals("com.dorraro.shoes.activity.SoxiekeWebActivity", next.getComponent().getClassName());
		assertEquals("url:http://m.shoemall.example/pin/2", next.getStringExtra("url"));
		assertEquals("1", new NotificationSession(app).getType());
	}

	/** Opens the nearby shops screen, takes the service start it made by its action and runs the service. */
	private ServiceController<LocationService> startLocationService() {
		// The nearby shops screen starts the service by an implicit action intent, which
		// Robolectric records only because of OldTargetContextShadow.
		start(NearbyMerchantsListActivity.class, null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.dorraro.shoes.service.LocationService", started.getAction());
		// buildService does not run the lifecycle; the two calls below run it on the built
		// instance.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started);
		// As Android delivers them, create and the start command run before the fix posted on create.
		service.get().onCreate();
		service.get().onStartCommand(started, 0, 1);
		return service;
	}

	/** Runs the GCM service on the intent the GCM stand-in handed on last. */
	private void runGcm() {
		// Takes the oldest queued service start, which must be for GCMIntentService; any other
		// service there fails the test.
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
		// Runs create and then one start command with flags 0 and start id 1, so the service
		// handles the intent once.
		Robolectric.buildService(GCMIntentService.class, handed).create().startCommand(0, 1);
	}

	/** A push as the push network sends it to the app's receiver; returns the notification it gives. */
	private Notification push(String uri, String title, String message) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes a count of one mean this push's notification, so get(0) is the one
		// just posted.
		nm.cancelAll();
		Intent push = new Intent(PUSH).addCategory(app.getPackageName());
		push.putExtra("uri", uri).putExtra("title", title).putExtra("message", message);
		app.sendBroadcast(push);
		// The receiver answers the broadcast by starting GCMIntentService; the wait lets that
		// start be queued before runGcm takes it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		runGcm();
		waitFor(() -> shadowOf(nm).size() == 1);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertFalse(all.isEmpty());
		return all.get(0);
	}
}
