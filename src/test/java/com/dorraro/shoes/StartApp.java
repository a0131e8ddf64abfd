/*
 * Walks a first launch from the welcome screen through the guide and tips to home, using follow()
 * to move to each next activity and show() to print and picture each screen.
 */
package com.dorraro.shoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
		// The position is set before the welcome screen starts, so startup already finds one.
		deviceHasPosition(39.915, 116.404, "北京市", "北京市");
		final WelcomeActivity welcome = start(WelcomeActivity.class, null);
		show("welcome", welcome);
		// The welcome screen moves on by itself, so the test waits until it has started its next
		// activity.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		GuideNewActivity guide = follow(welcome, GuideNewActivity.class);
		show("guide", guide);
		guide.findViewById(R.id.guide_enter).performClick();
		InterAttentionActivity tips = follow(guide, InterAttentionActivity.class);
		show("tips", tips);
		tips.findViewById(R.id.known_button).performClick();
		final HomeNewActivity home = follow(tips, HomeNewActivity.class);
		waitFor(() -> true);
		// Home keeps loading after it opens; the sleep and the waits around it let that finish
		// before the snapshot.
		Thread.sleep(1000);
		waitFor(() -> true);
		show("home", home);
	}

	private static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")\n" + texts(root));
		Bitmap bmp = snapshot(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
