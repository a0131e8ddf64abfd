package com.dorraro.shoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.dorraro.shoes.activity.BaiduMapApplication;
import com.dorraro.shoes.activity.GuideNewActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.InterAttentionActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.WelcomeActivity;

/**
 * The start command (README): launches WelcomeActivity as a first-time user would, follows it to
 * the home screen, prints each screen's visible text and saves a PNG of each under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTestCase {

	@Test
	public void firstLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		deviceHasPosition(app);
		final WelcomeActivity welcome = start(WelcomeActivity.class, null);
		show("welcome", welcome);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		GuideNewActivity guide = follow(welcome, GuideNewActivity.class);
		show("guide", guide);
		guide.findViewById(R.id.guide_enter).performClick();
		InterAttentionActivity tips = follow(guide, InterAttentionActivity.class);
		show("tips", tips);
		tips.findViewById(R.id.known_button).performClick();
		final HomeNewActivity home = follow(tips, HomeNewActivity.class);
		waitFor(() -> true);
		Thread.sleep(1000);
		waitFor(() -> true);
		show("home", home);
	}

	/** The device's part: a position fix and the address its geocoder answers for it. */
	static void deviceHasPosition(Application app) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		BaiduMapApplication a = (BaiduMapApplication) app;
		shadowOf((android.location.Geocoder) ReflectionHelpers.getField(a.bMapManager, "geocoder"))
				.setFromLocation(Arrays.asList(address));
	}

	private static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")\n" + texts(root));
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
