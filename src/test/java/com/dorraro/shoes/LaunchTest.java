/*
 * Covers the launch path and the ways out of the app: WelcomeActivity's first-use set-up, update
 * notice and download, the no-network dialog and the routing to guide, home or the screen a push
 * names; then guide and tips, home adverts, grid cells, popups, the options menu, and leaving by
 * back key or PopDialog. A custom runner instruments HomeNewActivity and PopDialog so that their
 * System.exit calls reach the Exits interceptor, which records the code in Exits.status instead of
 * stopping the JVM. State crosses screens through User and NotificationSession over the
 * application, and the stub server is steered by shoeserver.* system properties, which are cleared
 * after each test.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;
import org.robolectric.util.ReflectionHelpers;

import com.dorraro.shoes.activity.AboutActivity;
import com.dorraro.shoes.activity.CaredMerchantsActivity;
import com.dorraro.shoes.activity.GuideNewActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.InterAttentionActivity;
import com.dorraro.shoes.activity.MoreActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.WelcomeActivity;
import com.dorraro.shoes.adapter.AdvertiseAdapter;
import com.dorraro.shoes.bean.AdvertiseBean;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.FlowIndicator;
import com.dorraro.shoes.ui.PopDialog;
import com.dorraro.shoes.utils.FileUtils;

/** Launch, guide and tips, home screen, options menu and the ways out of the app. */
@RunWith(LaunchTest.Runner.class)
public class LaunchTest extends AppTestCase {

	/** Host set-up: HomeNewActivity's and PopDialog's System.exit is recorded in Exits, not run. */
	public static final class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			// The default interceptors are kept and Exits is added, so System.exit calls in
			// instrumented code go to it.
			List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
			all.add(new Exits());
			return all;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Only these two classes are instrumented, named as packages; doNotAcquireClass keeps
			// Exits out of the sandbox loader, so the interceptor and the test's assertions share
			// one Exits class and one status field.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedPackage("com.dorraro.shoes.activity.HomeNewActivity")
					.addInstrumentedPackage("com.dorraro.shoes.ui.PopDialog").doNotAcquireClass(Exits.class.getName())
					.build();
		}
	}

	/** Takes the place of System.exit in the instrumented classes; one copy for runner and test. */
	public static final class Exits extends Interceptor {
		/**
		 * Null means no exit was recorded; setUp resets it before every test.
		 */
		public static volatile Integer status;

		public Exits() {
			// The MethodRef picks System.exit as the call to take over.
			super(new MethodRef(System.class, "exit"));
		}

		public static void exit(int code) {
			status = code;
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			// params[0] is the boxed exit code; null is returned as the void call's result.
			return (type, self, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// Call sites bound through method handles go to the static exit(int) here, whose
			// (int)void type matches System.exit.
			return MethodHandles.lookup().findStatic(Exits.class, "exit", MethodType.methodType(void.class, int.class));
		}
	}

	private Application app;
	private User user;
	private NotificationSession session;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		user = new User(app);
		session = new NotificationSession(app);
		// The reset makes assertLeft's check of status 0 prove an exit during this test.
		Exits.status = null;
	}

	@After
	public void serviceDefaults() {
		// Each shoeserver.* key that a test may set is cleared, so one test's server behaviour
		// does not leak into the next.
		for (String key : new String[] { "release", "must", "release.message", "upload.width", "upload.height",
				"upload.proportion" }) {
			System.clearProperty("shoeserver." + key);
		}
	}

	@Test
	public void firstUseStoresDeviceConfigAndPlaceThenOpensGuide() throws Exception {
		deviceHasPosition(39.915, 116.404, "北京市", "北京市");
		// These three properties are the upload size and proportion that the stub server hands out
		// as configuration.
		System.setProperty("shoeserver.upload.width", "720");
		System.setProperty("shoeserver.upload.height", "960");
		System.setProperty("shoeserver.upload.proportion", "75");
		// Only create runs here, so the phone id can be set on the TelephonyManager shadow before
		// the later stages read it.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).create();
		shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		c.start().postCreate(null).resume().visible();
		assertEquals("GuideNewActivity", next(c.get()));
		assertTrue(c.get().isFinishing());
		// The expected id is the MD5 of the phone id's UTF-8 bytes as 32 upper-case hex digits;
		// %032X keeps the leading zeros that BigInteger drops.
		String md5 = String.format("%032X", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("356938035643809".getBytes(StandardCharsets.UTF_8))));
		assertEquals(md5, user.getDeviceId());
		assertEquals("720x960 75", user.getIncWidth() + "x" + user.getIncHeight() + " " + user.getIncPro());
		assertEquals("北京市 北京市", user.getProvince() + " " + user.getCity());
		assertTrue(user.isLocationed());
		assertEquals(39.915, user.getLatLon()[0], 1e-4);
		assertEquals("true", session.getStart());
		// A later fix before the pause opens no second screen.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(39.916, 116.405));
		// One idle delivers the simulated fix to any listener while the welcome screen is still
		// resumed.
		waitFor(() -> true);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.pause().stop().destroy();

		// Reverse geocoding fails: no place is marked, and the guide still opens.
		user.resetLocationed();
		geocoderFails();
		assertEquals("GuideNewActivity", next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		assertFalse(user.isLocationed());
	}

	@Test
	public void newerReleaseIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		System.setProperty("shoeserver.release", "2");
		System.setProperty("shoeserver.release.message", "2.0 新增涂鸦搜索");
		final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// dialog(null) takes the first dialog that is showing.
		AlertDialog notice = dialog(null);
		assertEquals("2.0 新增涂鸦搜索", shadowOf(notice).getMessage());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent appears only once the download is done, so waiting for it covers the
		// whole download.
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog reached 100 and was closed before the installer was started.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is the downloaded file; its release.txt beginning "release 2"
		// shows it is the release the property announced.
		try (ZipFile apk = new ZipFile(install.getData().getPath());
				InputStream in = apk.getInputStream(apk.getEntry("release.txt"))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("release 2\n"));
		}
		// No phone id here, so the id is made from an "EMU" one.
		assertTrue(user.getDeviceId().matches("[0-9A-F]{32}"));
	}

	@Test
	public void cancellingAnUpdateGoesOnUnlessItIsForced() throws Exception {
		deviceHasPosition(39.915, 116.404, "北京市", "北京市");
		System.setProperty("shoeserver.release", "2");
		ActivityController<WelcomeActivity> optional = Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog notice = dialog(null);
		// For an optional update, the negative button offers to decide later.
		Button later = notice.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("以后再说", later.getText().toString());
		later.performClick();
		// Declining an optional update carries on to the guide.
		assertEquals("GuideNewActivity", next(optional.get()));

		// must = 1 makes the notice forced, so its negative button quits instead.
		System.setProperty("shoeserver.must", "1");
		final WelcomeActivity forced = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Passing the first notice makes dialog wait for a new one and not take the old one.
		Button quit = dialog(notice).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("退出", quit.getText().toString());
		quit.performClick();
		// A forced quit finishes the welcome screen and starts nothing.
		waitFor(() -> forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheSettingsDialogShows() throws Exception {
		// A null active network stands for no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog d = dialog(null);
		assertEquals("当前网络不可用，是否进行设置？", shadowOf(d).getMessage());
		// Cancelling the dialog, with no button pressed, also finishes the welcome screen without
		// opening anything.
		d.cancel();
		waitFor(() -> true);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());

		// MoreActivity runs its own network check with its own message; its positive button opens
		// the wireless settings and finishes the screen.
		MoreActivity more = start(MoreActivity.class, null);
		d = dialog(d);
		assertEquals("检测到当前无网络连接，是否进行设置", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle runs the work the click posted, so the settings intent is there to read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(more).getNextStartedActivity().getAction());
		assertTrue(more.isFinishing());
	}

	@Test
	public void laterLaunchesGoHomeOrWhereThePushPoints() throws Exception {
		user.setUerFirstUse("true");
		user.setLocationed();
		// With first-use set to "true" and the location mark set, a launch goes home and clears
		// the mark.
		assertEquals("HomeNewActivity", name(launchedScreen()));
		assertFalse(user.isLocationed());

		// A session of type "2" with a url opens the web screen with that url, and the launch sets
		// the type back to "1".
		session.setType("2");
		session.setUrl("http://www.shoefinder.example/promo/run.html");
		Intent web = launchedScreen();
		assertEquals("SoxiekeWebActivity", name(web));
		assertEquals("http://www.shoefinder.example/promo/run.html", web.getStringExtra("url"));
		assertEquals("1", session.getType());

		// Type "3" opens the merchant screen with the session's uuid and position passed on as
		// extras, and again resets the type to "1".
		session.setType("3");
		session.setUUid("2");
		session.setLatLon(39.9335, 116.4548);
		Intent shop = launchedScreen();
		assertEquals("MerchantRelatedActivity", name(shop));
		assertEquals("2", shop.getStringExtra("uuid"));
		assertEquals(88, shop.getIntExtra("type", 0));
		assertEquals(39.9335, shop.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.4548, shop.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("1", session.getType());
	}

	@Test
	public void guideLeadsToTipsWhileWantedThenHome() throws Exception {
		// The first guide exit goes to the tips, and the first-use flag has not been set to
		// "false".
		assertEquals("InterAttentionActivity", leaveGuide());
		assertNotEquals("false", user.getUserFirstUse());
		InterAttentionActivity tips = start(InterAttentionActivity.class, null);
		// The known button goes home and sets the shown flag, yet the next guide still leads to
		// the tips.
		tips.findViewById(R.id.known_button).performClick();
		assertEquals("HomeNewActivity", next(tips));
		assertTrue(user.shown());

		assertEquals("InterAttentionActivity", leaveGuide());
		tips = start(InterAttentionActivity.class, null);
		// The never-show button goes home too, and from then on the guide leads straight home.
		tips.findViewById(R.id.nerver_shown_button).performClick();
		assertEquals("HomeNewActivity", next(tips));
		assertTrue(tips.isFinishing());
		assertEquals("HomeNewActivity", leaveGuide());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public void homeAdvertsTurnByThemselvesWithTheirDotsAndOpenTheirPages() throws Exception {
		// With first-use set to "true", home starts the location service; the next test leaves it
		// unset, and no service starts.
		user.setUerFirstUse("true");
		ActivityController<HomeNewActivity> c = Robolectric.buildActivity(HomeNewActivity.class).setup();
		HomeNewActivity home = c.get();
		assertEquals("com.dorraro.shoes.service.LocationService", shadowOf(app).getNextStartedService().getAction());
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vpager);
		FlowIndicator dots = (FlowIndicator) home.findViewById(R.id.flowIndicator);
		// Pictures load in the background, so the test waits until one is shown as a bitmap.
		waitFor(() -> pictureWidth(pager) > 0);
		assertEquals("540 px wide: the large pictures of prop 2", 48, pictureWidth(pager));
		// The indicator's private count and selection fields are read by reflection.
		assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
		int page = pager.getCurrentItem();
		// Five seconds of looper time turn one page; the selected dot is the page index mod 3,
		// because the pager index keeps growing past 3.
		idle(5000);
		assertEquals(page + 1, pager.getCurrentItem());
		assertEquals((page + 1) % 3, (int) ReflectionHelpers.getField(dots, "selection"));
		c.pause();
		idle(5000); // the tick already queued still runs
		page = pager.getCurrentItem();
		// While paused, 15 more seconds turn nothing.
		idle(15000);
		assertEquals(page, pager.getCurrentItem());
		c.resume();
		// Resuming restarts the turning: one more page after 5 s.
		idle(5000);
		assertEquals(page + 1, pager.getCurrentItem());
		assertEquals((page + 1) % 3, (int) ReflectionHelpers.getField(dots, "selection"));

		Set<String> opened = new HashSet<String>();
		// Each child page's image is clicked, and a set collects what opened, so order does not
		// matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.home_img).performClick();
			Intent open = shadowOf(home).getNextStartedActivity();
			opened.add(name(open) + " " + open.getStringExtra("url") + " "
					+ open.getStringExtra("from"));
		}
		assertEquals(new HashSet<String>(Arrays.asList(
				"SoxiekeWebActivity http://www.shoefinder.example/promo/summer.html home",
				"DiscountActivity soxieke/phone/mch/barcode.jsp home",
				"SoxiekeWebActivity http://www.shoefinder.example/promo/run.html home")), opened);

		// One advert: the pages beside it show it too, each in a view of its own.
		ViewPager single = new ViewPager(home);
		single.setAdapter(new AdvertiseAdapter(home, Arrays.asList(new AdvertiseBean("http://www.shoefinder.example/promo/run.html",
				"ad/a3l.png")), null, 100));
		((ViewGroup) pager.getParent()).addView(single);
		waitFor(() -> true);
		// Moving to item 1 makes the pager build pages 0 and 2 beside it as well.
		single.setCurrentItem(1);
		// Three distinct views mean each position got its own view, though all show the same
		// advert.
		assertEquals(3, new HashSet<View>(Arrays.asList(single.getChildAt(0), single.getChildAt(1), single.getChildAt(2))).size());
	}

	@Test
	public void nineCellsSearchAndPopupsOpenTheirScreens() throws Exception {
		final HomeNewActivity home = start(HomeNewActivity.class, null);
		assertNull("first use: no location service yet", shadowOf(app).getNextStartedService());
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vpager);
		waitFor(() -> pictureWidth(pager) > 0);
		assertEquals("320 px wide: the small pictures of prop 1", 32, pictureWidth(pager));
		GridView grid = (GridView) home.findViewById(R.id.home_navigation_gridview);
		// The expected screen for each cell index; cells 0 and 1 open popups, which are tested
		// below.
		String[] screens = { null, null, "DoodleActivity", "CategoryNewActivity", "CaredMerchantsActivity",
				"TrendWallActivity", "BrandNewActivity", "ShoeShelfListActivity", "MoreActivity" };
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 2; i < 9; i++) {
			// The intent is peeked before next consumes it, so cell 2's extras can still be read.
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent open = shadowOf(home).peekNextStartedActivity();
			assertEquals(screens[i], next(home));
			if (i == 2) {
				assertEquals("graffiti", open.getStringExtra("source"));
			}
		}
		home.findViewById(R.id.home_search_hint_text).performClick();
		assertEquals("SearchFieldActivity", next(home));
		home.findViewById(R.id.home_search_button).performClick();
		assertEquals("SearchFieldActivity", next(home));

		// Article-number popup: text search; without a camera app, a toast.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup(R.id.home_pop_text).performClick();
		assertEquals("SearchFieldActivity", next(home));
		// Robolectric has no camera app, so the popup's camera choice shows this toast and closes
		// the popup.
		popup(R.id.home_pop_art_camera).performClick();
		assertEquals("请检查是否存在相机！", lastToast());
		assertNull(popup(R.id.home_pop_art_camera));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		popup(R.id.cancle_dialog).performClick();
		assertNull(popup(R.id.home_pop_art_camera));
		// Photo popup, from its cell and from the camera button by the search box.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		popup(R.id.home_pop_camera).performClick();
		// The photo popup's camera choice shows a second toast and closes too.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(popup(R.id.home_pop_camera));
		home.findViewById(R.id.home_photo_search_button).performClick();
		popup(R.id.cancle_dialog).performClick();
		assertNull(popup(R.id.home_pop_camera));
		// None of the popup paths started a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backTwiceOrThePopDialogLeaveTheApp() throws Exception {
		HomeNewActivity home = start(HomeNewActivity.class, null);
		// The instrumented screen reads Robolectric's clock, which starts near 0: let 3 s pass first.
		idle(3000);
		// The first back press only shows the toast; the second, 4 s later, just shows it again,
		// and the third, with no time between, leaves.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键关闭程序", lastToast());
		idle(4000);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLeft(home);

		// The first exit's records are cleared, so assertLeft checks only what PopDialog's exit
		// does.
		Exits.status = null;
		ShadowProcess.clearKilledProcesses();
		shadowOf(app).clearBroadcastIntents();
		// Start "true" and type "2" are set so that assertLeft can see the exit reset them.
		session.setStart("true");
		session.setType("2");
		MoreActivity more = start(MoreActivity.class, null);
		PopDialog pop = new PopDialog(more.getWindow().getDecorView(), more, 1);
		pop.init(more.getLayoutInflater());
		pop.show();
		assertTrue(pop.isShown());
		// The cancel button hides the popup and keeps the screen open.
		popup(R.id.cancle_leave).performClick();
		assertFalse(pop.isShown());
		assertFalse(more.isFinishing());
		pop.show();
		popup(R.id.make_sure_leave).performClick();
		assertLeft(more);
	}

	@Test
	public void optionsMenuOpensHomeCameraAboutAndExitClosesEveryMenuScreen() throws Exception {
		// Both menu screens are open, so one exit later has to close both.
		MoreActivity more = start(MoreActivity.class, null);
		CaredMerchantsActivity shops = start(CaredMerchantsActivity.class, null);
		for (Activity a : new Activity[] { more, shops }) {
			RoboMenu menu = new RoboMenu(a);
			// onCreateOptionsMenu fills the RoboMenu, and its titles are read in order.
			a.onCreateOptionsMenu(menu);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < menu.size(); i++) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
			assertEquals(Arrays.asList("首页", "拍照", "关于", "退出"), titles);
			a.onOptionsItemSelected(menu.findItem(R.id.menu_home));
			assertEquals("HomeNewActivity", next(a));
			a.onOptionsItemSelected(menu.findItem(R.id.menu_about));
			AboutActivity about = follow(a, AboutActivity.class);
			assertEquals("找鞋助手\n版本 1.0\n", texts(about.findViewById(R.id.about_name).getRootView()));
			a.onOptionsItemSelected(menu.findItem(R.id.menu_camera));
			// The camera screen is started for a result and is given the path of the image to work
			// on.
			IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("CameraActivity", name(shot.intent));
			assertEquals(FileUtils.getToDealImageFullPath(), shot.intent.getStringExtra("imgPath"));
			// Feeding RESULT_OK back makes the screen open InteractiveActivity with that photo
			// path.
			shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
			assertPicture(a, "InteractiveActivity", "photograph", FileUtils.getToDealImageFullPath());
		}
		more.findViewById(R.id.return_home).performClick();
		assertEquals("HomeNewActivity", next(more));

		RoboMenu menu = new RoboMenu(shops);
		shops.onCreateOptionsMenu(menu);
		MenuItem exit = menu.findItem(R.id.menu_exit);
		// Exit chosen in one screen finishes every menu screen, clears the start flag and stops
		// the location service.
		shops.onOptionsItemSelected(exit);
		waitFor(() -> true);
		assertTrue(more.isFinishing());
		assertTrue(shops.isFinishing());
		assertEquals("false", session.getStart());
		assertEquals("com.dorraro.shoes.service.LocationService", shadowOf(app).getNextStoppedService().getAction());
		// The shadow records the package passed to killBackgroundProcesses.
		assertEquals(app.getPackageName(),
				shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}

	// ---- helpers

	/** A later launch: the screen WelcomeActivity opens; it then pauses and is destroyed. */
	private Intent launchedScreen() throws Exception {
		// The screen is ended after it has routed, so its pause and destroy run before the test
		// reads the session.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		final WelcomeActivity w = c.get();
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		c.pause().stop().destroy();
		return shadowOf(w).getNextStartedActivity();
	}

	/** Leaves a new guide from its last page; returns the screen it opens. */
	private static String leaveGuide() throws Exception {
		GuideNewActivity guide = start(GuideNewActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		View enter = guide.findViewById(R.id.guide_enter);
		// The enter button stays hidden until the last page is shown.
		assertEquals(View.INVISIBLE, enter.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(guide.isFinishing());
		return next(guide);
	}

	/** The simple class name of the screen the activity started last (waits for it). */
	private static String next(final Activity a) throws Exception {
		// Peeking waits without taking; getting then takes the intent, so the next call sees a
		// later one.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return name(shadowOf(a).getNextStartedActivity());
	}

	private static String name(Intent screen) {
		// A class in the app's package has a short name like ".HomeNewActivity"; dropping the
		// first character leaves "HomeNewActivity".
		return screen.getComponent().getShortClassName().substring(1);
	}

	private static AlertDialog dialog(final AlertDialog previous) throws Exception {
		// The dialog must exist, differ from previous and be showing, so an older or dismissed one
		// is not taken.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Width of the first advert picture shown in the pager, 0 while none has loaded. */
	private static int pictureWidth(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView img = (ImageView) pager.getChildAt(i).findViewById(R.id.home_img);
			// Until a picture loads, an image holds no BitmapDrawable and is skipped, so the
			// result stays 0.
			if (img.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
			}
		}
		return 0;
	}

	/** The shown view with this id in a popup window, or null. */
	private static View popup(int id) {
		// Every window root is searched, popup windows included; isShown turns false after
		// dismissal, so null means the popup is gone.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private static void assertPicture(Activity from, String screen, String source, String path) throws Exception {
		// The intent is peeked for its extras before next takes it.
		Intent open = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen, next(from));
		assertEquals(source, open.getStringExtra("source"));
		assertEquals(path, open.getStringExtra("path"));
	}

	/** The way out of the app: relaunch entry saved, app marked stopped, "spartan" sent, process ended. */
	private void assertLeft(Activity screen) {
		// The idle runs the exit steps the screen posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// The saved relaunch entry is read from the client_preferences store in mode 0.
		assertEquals(WelcomeActivity.class.getName(), app.getSharedPreferences("client_preferences", 0)
				.getString("CALLBACK_ACTIVITY_CLASS_NAME", null));
		assertEquals("false", session.getStart());
		assertEquals("1", session.getType());
		// The first broadcast sent since the last clear must be "spartan".
		assertEquals("spartan", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("com.dorraro.shoes.service.LocationService", shadowOf(app).getNextStoppedService().getAction());
		// ShadowProcess records the pid the app asked to kill.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Exit code 0 was caught by Exits, so the JVM kept running.
		assertEquals(Integer.valueOf(0), Exits.status);
	}
}
