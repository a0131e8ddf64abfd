/*
 * Drives the app's picture searches screen by screen under Robolectric with native graphics: a
 * camera photo, an album pick, a doodle, a doodle on a picture and an article-number label. Each
 * ends either in a failure toast or in the ranked list of shoe keys. Test pictures are drawn in
 * code (shoe, label) so that segmentation can be checked at fixed fractions of the image, and
 * colours are compared with a tolerance to absorb JPEG and scaling error. The device is simulated
 * by Gallery, a content provider registered for the media and cloud authorities, and by
 * DeviceCamera, a camera shadow steered through static fields. That static state outlives a test,
 * so tests that set busy or noSurface clear them in finally.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import com.dorraro.shoes.activity.ArtInteractiveActivity;
import com.dorraro.shoes.activity.CameraActivity;
import com.dorraro.shoes.activity.DoodleActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.InteractiveActivity;
import com.dorraro.shoes.activity.PhotoSearchPreview;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.ShowSearchListActivity;
import com.dorraro.shoes.bean.ImagesBean;
import com.dorraro.shoes.ui.ArtInterView;
import com.dorraro.shoes.ui.DoodlePad;
import com.dorraro.shoes.ui.InteractiveView;
import com.dorraro.shoes.utils.FileUtils;

/** Photo, album, doodle and article-number searches, from the home screen to the ranked shoes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PictureSearchTest.DeviceCamera.class)
public class PictureSearchTest extends AppTestCase {
	/**
	 * YELLOW and CYAN paint the two halves of every test background; PURPLE and GREEN are the shoe
	 * colours the segmentation must keep.
	 */
	private static final int YELLOW = 0xfff0e68c, CYAN = 0xffb0e0e6, PURPLE = 0xff620be5, GREEN = 0xff0be50b;
	/**
	 * The toasts the screens show when asked to go on with no stroke drawn, and when a picked
	 * picture yields no file path.
	 */
	private static final String DRAW_ONE = "亲，请至少画一笔哦~", UNREADABLE = "图片读取失败";
	/** A picture picked from a cloud provider, which answers its name but no file path. */
	private static final Uri CLOUD = Uri.parse("content://cloud.example/document/green.jpg");

	@Before
	public void deviceHasGallery() {
		Robolectric.setupContentProvider(Gallery.class, "media");
		Robolectric.setupContentProvider(Gallery.class, CLOUD.getAuthority());
	}

	@Test
	public void photoSearch() throws Exception {
		// The sensor frame is 1200 by 800, so the saved shot's size of 300 by 200 below shows that
		// the camera screen scales it to a quarter on each side.
		DeviceCamera.frame = jpeg(shoe(1200, 800, PURPLE));
		HomeNewActivity home = home();
		home.findViewById(R.id.home_photo_search_button).performClick();
		popup().findViewById(R.id.home_pop_camera).performClick();
		Intent toCamera = next(home, CameraActivity.class);
		String shotPath = toCamera.getStringExtra("imgPath");
		assertEquals(FileUtils.getToDealImageFullPath(), shotPath);
		CameraActivity camera = start(CameraActivity.class, toCamera);
		camera.findViewById(R.id.takepicture).performClick();
		// The first click, made before the camera has opened, takes no picture; after the idle,
		// the focus toast shows and the second click shoots.
		assertFalse("camera not open yet", camera.isFinishing());
		idle(10);
		assertTrue(ShadowToast.showedToast("点击屏幕自动聚焦"));
		camera.findViewById(R.id.takepicture).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Bitmap shot = BitmapFactory.decodeFile(shotPath);
		assertEquals(300, shot.getWidth());
		assertEquals(200, shot.getHeight());
		// Hands the camera's result back to home the way Android would, which moves home on to
		// InteractiveActivity.
		shadowOf(home).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

		InteractiveActivity inter = follow(home, InteractiveActivity.class);
		InteractiveView pad = interactiveView(inter);
		// 330 is the pad's width on this 360dp mdpi screen, and the stroke helpers scale to it.
		assertEquals(330, pad.getWidth());
		inter.findViewById(R.id.button_preview).performClick();
		assertEquals(DRAW_ONE, lastToast());
		markShoe(pad);
		inter.findViewById(R.id.button_preview).performClick();
		waitFor(() -> true);
		String result = FileUtils.getToDealImageFolder() + "result.jpg";
		// Preview writes result.jpg into the to-deal folder and also shows that picture as the
		// pad's background.
		assertSegmented(BitmapFactory.decodeFile(result), PURPLE);
		assertSegmented(((BitmapDrawable) pad.getBackground()).getBitmap(), PURPLE);
		// While previewing, the pad ignores strokes: the cache pixel at (60, 20) stays 0 (fully
		// transparent), and only the earlier sole stroke shows red at (0.5, 0.64) of the cache.
		drag(pad, 20, 20, 100, 20);
		assertEquals("locked while previewing", 0, pad.getCacheBitmap().getPixel(60, 20));
		assertNear(Color.RED, at(pad.getCacheBitmap(), 0.5f, 0.64f));

		// Redraw clears the strokes and brings back the photo, so the left edge is yellow again
		// rather than white.
		inter.findViewById(R.id.button_redraw).performClick();
		waitFor(() -> true);
		assertFalse(pad.isHasDrawn());
		assertNear(YELLOW, at(((BitmapDrawable) pad.getBackground()).getBitmap(), 0.05f, 0.5f));
		inter.findViewById(R.id.button_next_step).performClick();
		assertEquals(DRAW_ONE, lastToast());
		// Without a stroke, next step only toasts and starts no screen.
		assertEquals(null, shadowOf(inter).peekNextStartedActivity());
		markShoe(pad);
		inter.findViewById(R.id.button_next_step).performClick();
		PhotoSearchPreview preview = follow(inter, PhotoSearchPreview.class);
		// The preview receives the source, the segmented result as path and the shot as original.
		assertEquals("photograph", preview.getIntent().getStringExtra("source"));
		assertEquals(result, preview.getIntent().getStringExtra("path"));
		assertEquals(shotPath, preview.getIntent().getStringExtra("original"));
		assertTrue(texts(preview.getWindow().getDecorView()).contains("重新拍照"));
		assertNotNull(((ImageView) preview.findViewById(R.id.photo_search_preview_img)).getDrawable());

		// Picks men's shoes and then the category whose text matches; the list gets type manSports
		// and the service's seven keys, with s03 first.
		List<String> shoes = search(preview, R.id.button_men_shoes, "运动鞋", "manSports", "photograph");
		assertEquals(7, shoes.size());
		assertEquals("s03", shoes.get(0));
	}

	@Test
	public void albumSearch() throws Exception {
		Uri picked = gallery("green.jpg", shoe(600, 400, GREEN));
		HomeNewActivity home = home();
		home.findViewById(R.id.home_photo_search_button).performClick();
		popup().findViewById(R.id.home_pop_photograph).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cloud Uri answers no DATA path, so home toasts UNREADABLE and stays put.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CLOUD));
		assertEquals(UNREADABLE, lastToast());
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
		// A media Uri resolves through Gallery.path to the saved file, which becomes the path
		// extra.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		InteractiveActivity inter = follow(home, InteractiveActivity.class);
		assertEquals("album", inter.getIntent().getStringExtra("source"));
		assertEquals(Gallery.path(picked), inter.getIntent().getStringExtra("path"));
		markShoe(interactiveView(inter));
		inter.findViewById(R.id.button_next_step).performClick();
		PhotoSearchPreview preview = follow(inter, PhotoSearchPreview.class);
		assertTrue(texts(preview.getWindow().getDecorView()).contains("重选图片"));
		List<String> shoes = search(preview, R.id.button_women_shoes, "靴子", "womanBoots", "album");
		assertEquals(2, shoes.size());
		assertEquals("s21", shoes.get(0));
	}

	@Test
	public void retakeFollowsTheSource() throws Exception {
		// Photograph source: retake goes back to the camera with the same target path, and the
		// camera's OK result leads to InteractiveActivity while the preview finishes.
		FileUtils.saveBitmap(shoe(300, 200, PURPLE), FileUtils.getToDealImageFullPath());
		PhotoSearchPreview preview = preview("photograph", FileUtils.getToDealImageFullPath());
		preview.findViewById(R.id.button_retake_photo).performClick();
		Intent toCamera = next(preview, CameraActivity.class);
		assertEquals(FileUtils.getToDealImageFullPath(), toCamera.getStringExtra("imgPath"));
		// An empty result intent is enough, because the flow reads the picture from the agreed
		// path and not from the result.
		shadowOf(preview).receiveResult(toCamera, Activity.RESULT_OK, new Intent());
		InteractiveActivity inter = follow(preview, InteractiveActivity.class);
		assertEquals("photograph", inter.getIntent().getStringExtra("source"));
		assertTrue(preview.isFinishing());

		Uri picked = gallery("other.jpg", shoe(300, 200, GREEN));
		// Album source: retake opens the picker; a cancel or an unreadable cloud pick leaves the
		// preview open, and only a readable pick moves on.
		preview = preview("album", FileUtils.getToDealImageFullPath());
		preview.findViewById(R.id.button_retake_photo).performClick();
		Intent pick = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(preview).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(preview.isFinishing());
		shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CLOUD));
		assertEquals(UNREADABLE, lastToast());
		assertFalse(preview.isFinishing());
		shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		inter = follow(preview, InteractiveActivity.class);
		assertEquals("album", inter.getIntent().getStringExtra("source"));
		assertEquals(Gallery.path(picked), inter.getIntent().getStringExtra("path"));

		// The graffiti source carries no path, and retake returns to the doodle screen.
		preview = preview("graffiti", null);
		assertTrue(texts(preview.getWindow().getDecorView()).contains("重新涂鸦"));
		preview.findViewById(R.id.button_retake_photo).performClick();
		DoodleActivity doodle = follow(preview, DoodleActivity.class);
		assertEquals("graffiti", doodle.getIntent().getStringExtra("source"));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void cameraFailures() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra("imgPath", FileUtils.getToDealImageFullPath());
		CameraActivity camera = start(CameraActivity.class, intent);
		// Going back from the camera screen cancels it: the screen finishes with RESULT_CANCELED.
		camera.findViewById(R.id.return_home).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

		// A camera screen left resumed in the background while the camera turns busy below.
		ActivityController<CameraActivity> left = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		idle(10);
		// While busy is set, DeviceCamera.open throws, so a new camera screen toasts and finishes.
		DeviceCamera.busy = true;
		try {
			camera = start(CameraActivity.class, intent);
			idle(10);
			assertTrue(camera.isFinishing());
			assertTrue(ShadowToast.showedToast("Camera 启动失败"));
			// Resuming the left screen now also fails to open the camera and finishes it; its
			// later pause must still complete, since DeviceCamera throws if a released camera's
			// preview is stopped.
			left.pause().resume();
			idle(10);
			left.pause();
			assertTrue(left.get().isFinishing());
		} finally {
			// Reset in finally so that a failed assertion cannot leave the camera busy for the
			// next test.
			DeviceCamera.busy = false;
		}

		// With noSurface set, the preview display throws IOException; the screen stays open and
		// its shutter then takes no picture.
		DeviceCamera.noSurface = true;
		try {
			camera = start(CameraActivity.class, intent);
			idle(10);
		} finally {
			DeviceCamera.noSurface = false;
		}
		camera.findViewById(R.id.takepicture).performClick();
		assertFalse(camera.isFinishing());

		// A null frame makes takePicture deliver an empty byte array: the screen shows the
		// "照片存储失败" toast, cancels and writes no file.
		DeviceCamera.frame = null;
		camera = start(CameraActivity.class, intent);
		idle(10);
		camera.findViewById(R.id.takepicture).performClick();
		assertTrue(camera.isFinishing());
		assertEquals("照片存储失败", lastToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		assertFalse(new File(FileUtils.getToDealImageFullPath()).exists());
	}

	@Test
	public void doodleSearch() throws Exception {
		HomeNewActivity home = home();
		shadowOf((GridView) home.findViewById(R.id.home_navigation_gridview)).clickFirstItemContainingText("涂鸦搜索");
		DoodleActivity doodle = follow(home, DoodleActivity.class);
		DoodlePad pad = (DoodlePad) doodle.findViewById(R.id.doodle_pad);
		View pen = doodle.findViewById(R.id.pen), eraser = doodle.findViewById(R.id.eraser);
		View clear = doodle.findViewById(R.id.clear), undo = doodle.findViewById(R.id.undo);
		// At first the pen is the active tool, so only the eraser button is enabled and nothing
		// can be cleared or undone.
		assertFalse(pen.isEnabled() || clear.isEnabled() || undo.isEnabled());
		assertTrue(eraser.isEnabled());
		// Saving an empty pad only toasts and keeps the screen open.
		doodle.findViewById(R.id.save).performClick();
		assertEquals("亲，不要太懒哦~", lastToast());
		assertFalse(doodle.isFinishing());

		drag(pad, 40, 100, 300, 100);
		assertTrue(clear.isEnabled() && undo.isEnabled());
		drag(pad, 40, 200, 300, 200);
		// The two horizontal strokes at y 100 and y 200 show black at their middles.
		assertNear(Color.BLACK, at(pad, 170, 100));
		assertNear(Color.BLACK, at(pad, 170, 200));
		// Undo removes only the last stroke, the one at y 200, and stays enabled because one
		// stroke remains.
		undo.performClick();
		assertNear(Color.WHITE, at(pad, 170, 200));
		assertNear(Color.BLACK, at(pad, 170, 100));
		assertTrue(undo.isEnabled());

		eraser.performClick();
		assertTrue(pen.isEnabled() && !eraser.isEnabled());
		// The eraser stroke crosses y 100 only at x 170, so that point turns white while x 60
		// stays black.
		drag(pad, 170, 60, 170, 140);
		assertNear(Color.WHITE, at(pad, 170, 100));
		assertNear(Color.BLACK, at(pad, 60, 100));
		pen.performClick();
		assertTrue(!pen.isEnabled() && eraser.isEnabled());
		// Clear wipes every stroke and disables clear and undo again.
		clear.performClick();
		assertNear(Color.WHITE, at(pad, 60, 100));
		assertFalse(clear.isEnabled() || undo.isEnabled());

		drag(pad, 60, 150, 280, 150);
		doodle.findViewById(R.id.save).performClick();
		// The saved file uses the pad's pixel coordinates: it is black on the new stroke at (170,
		// 150) and white at (170, 100).
		Bitmap saved = BitmapFactory.decodeFile(FileUtils.getToDealImageFullPath());
		assertNear(Color.BLACK, saved.getPixel(170, 150));
		assertNear(Color.WHITE, saved.getPixel(170, 100));
		PhotoSearchPreview preview = follow(doodle, PhotoSearchPreview.class);
		assertTrue(doodle.isFinishing());
		assertEquals("graffiti", preview.getIntent().getStringExtra("source"));
		List<String> shoes = search(preview, R.id.button_women_shoes, "运动鞋", "womanSports", "graffiti");
		assertEquals(3, shoes.size());
	}

	@Test
	public void doodleOnPicture() throws Exception {
		String picture = Gallery.path(gallery("purple.jpg", shoe(300, 200, PURPLE)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleActivity.class)
				.putExtra("source", "photograph").putExtra("path", picture);
		// Opened on a photo, the pad shows the picture, so (10, 110) is the yellow background
		// rather than white.
		DoodleActivity doodle = start(DoodleActivity.class, intent);
		DoodlePad pad = (DoodlePad) doodle.findViewById(R.id.doodle_pad);
		View pen = doodle.findViewById(R.id.pen), undo = doodle.findViewById(R.id.undo);
		assertNear(YELLOW, at(pad, 10, 110));
		// The strokes are scaled to a fixed 330 by 220 area rather than to the pad's own size.
		markShoe(pad, 330, 220);
		// Here undo shows the segmentation of the marked picture, which the check crops to 330 by
		// 220, and leaves undo disabled.
		undo.performClick();
		assertSegmented(Bitmap.createBitmap(snapshot(pad), 0, 0, 330, 220), PURPLE);
		assertFalse(undo.isEnabled());
		// Drawing stays off after that preview, so a stroke does not enable undo.
		drag(pad, 20, 20, 100, 20);
		assertFalse("drawing is off after the preview", undo.isEnabled());
		// Pen turns drawing back on and restores the unsegmented picture, yellow at (10, 110).
		pen.performClick();
		assertNear(YELLOW, snapshot(pad).getPixel(10, 110));
		// One stroke along the sole at y 154, from x 99 to x 198, is enough marking for the save
		// to segment again.
		drag(pad, 0.3f * 330, 0.7f * 220, 0.6f * 330, 0.7f * 220);
		assertTrue(undo.isEnabled());
		doodle.findViewById(R.id.save).performClick();
		PhotoSearchPreview preview = follow(doodle, PhotoSearchPreview.class);
		String result = FileUtils.getToDealImageFolder() + "result.jpg";
		assertEquals(result, preview.getIntent().getStringExtra("path"));
		assertSegmented(BitmapFactory.decodeFile(result), PURPLE);
	}

	@Test
	public void articleNumber() throws Exception {
		HomeNewActivity home = home();
		shadowOf((GridView) home.findViewById(R.id.home_navigation_gridview)).clickFirstItemContainingText("货号搜索");
		popup().findViewById(R.id.home_pop_art_camera).performClick();
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture Uri maps to a file through Gallery.path, so it must be one that Gallery
		// issued; the test fills that file with the label, as the camera would.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(Gallery.path(output))) {
			out.write(jpeg(label()));
		}
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
		ArtInteractiveActivity art = follow(home, ArtInteractiveActivity.class);
		assertEquals("photograph", art.getIntent().getStringExtra("source"));
		// Next step before any line is drawn only toasts.
		art.findViewById(R.id.button_next_step).performClick();
		assertEquals(DRAW_ONE, lastToast());

		final ArtInterView view = (ArtInterView) ((ViewGroup) art.findViewById(R.id.art_layout)).getChildAt(0);
		assertEquals(330, view.getWidth());
		// A line across the middle of the digits at y 109, running from x 70 to x 210, past both
		// ends of the digits.
		drag(view, 70, 109, 210, 109);
		// Drawing the view once lets it work out the box around the marked digits; the wait ends
		// when getRect returns a box.
		view.draw(new Canvas(Bitmap.createBitmap(330, 220, Bitmap.Config.ARGB_8888)));
		waitFor(() -> view.getRect() != null);
		Rect box = view.getRect();
		// The box hugs the digits to within 3 pixels on each edge: the outlines span 80 to 195 by
		// 100 to 118, and the box reaches about two pixels beyond them on every side.
		assertNear(new Rect(78, 98, 197, 121), box);
		// The box is drawn in blue, so its left edge at mid-height is blue.
		assertNear(Color.BLUE, snapshot(view).getPixel(box.left, box.centerY()));
		art.findViewById(R.id.button_next_step).performClick();
		PhotoSearchPreview preview = follow(art, PhotoSearchPreview.class);
		assertEquals("photograph", preview.getIntent().getStringExtra("source"));
		assertEquals(FileUtils.getToDealImageFullPath(), preview.getIntent().getStringExtra("original"));
		Bitmap cut = BitmapFactory.decodeFile(preview.getIntent().getStringExtra("path"));
		// The cut picture is exactly the size of the box.
		assertEquals(box.width(), cut.getWidth());
		assertEquals(box.height(), cut.getHeight());
		snapshot(view); // drawn again without a touch: the next line is still taken
		drag(view, 100, 60, 200, 60);
		// A line at y 60, away from the digits, still draws in blue.
		assertNear(Color.BLUE, snapshot(view).getPixel(150, 60));
	}

	private static HomeNewActivity home() throws Exception {
		// Registers an activity for ACTION_IMAGE_CAPTURE so that an image-capture intent resolves
		// on this device.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		HomeNewActivity home = start(HomeNewActivity.class, null);
		waitFor(() -> true);
		return home;
	}

	private static PhotoSearchPreview preview(String source, String path) {
		// path may be null, as it is for a graffiti preview.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoSearchPreview.class)
				.putExtra("source", source).putExtra("path", path);
		return start(PhotoSearchPreview.class, i);
	}

	private static View popup() {
		// The most recent popup window anywhere in the application, so the caller must have just
		// opened one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Men's or women's shoes, a category from the dialog, then the shoes the service ranked. */
	private static List<String> search(PhotoSearchPreview preview, int sexButton, String category, String type,
			String source) throws Exception {
		preview.findViewById(sexButton).performClick();
		waitFor(() -> true);
		// The sex button opens a dialog whose content is the category list.
		ListView categories = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		shadowOf(categories).clickFirstItemContainingText(category);
		ShowSearchListActivity list = follow(preview, ShowSearchListActivity.class);
		assertEquals("image", list.getIntent().getStringExtra("listshowtype"));
		assertEquals(type, list.getIntent().getStringExtra("type"));
		assertEquals(source, list.getIntent().getStringExtra("source"));
		// The list searches with the preview's picture: its actionPath equals the preview's path
		// extra.
		assertEquals(preview.getIntent().getStringExtra("path"), list.getIntent().getStringExtra("actionPath"));
		GridView grid = loaded(list, null);
		List<String> keys = new ArrayList<String>();
		// Keys are collected in adapter order, which is the ranking the list shows.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			keys.add(((ImagesBean) grid.getAdapter().getItem(i)).getUukey());
		}
		return keys;
	}

	private static InteractiveView interactiveView(InteractiveActivity a) {
		// inter_layout holds a frame whose first child is the pad.
		ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(R.id.inter_layout)).getChildAt(0);
		return (InteractiveView) frame.getChildAt(0);
	}

	/** Strokes inside the shoe: along its sole and up its ankle. */
	private static void markShoe(View pad) {
		markShoe(pad, pad.getWidth(), pad.getHeight());
	}

	private static void markShoe(View pad, float w, float h) {
		// The sole stroke runs across y 0.64h from x 0.3w to 0.75w, inside the sole band of 0.5h
		// to 0.78h. The ankle stroke runs down x 0.32w from 0.3h to 0.6h, inside the ankle's 0.2w
		// to 0.45w. On 330 by 220, the sole stroke lies at y 140.8 from x 99 to x 247.5.
		drag(pad, 0.3f * w, 0.64f * h, 0.75f * w, 0.64f * h);
		drag(pad, 0.32f * w, 0.3f * h, 0.32f * w, 0.6f * h);
	}

	/** The shoe's pixels kept, a white background elsewhere (also in the notch above the sole). */
	private static void assertSegmented(Bitmap b, int shoe) {
		// (0.6, 0.7) lies in the sole and (0.4, 0.3) in the ankle; (0.7, 0.35) is right of the
		// ankle and above the sole, (0.5, 0.9) is below the sole, and (0.05, 0.5) and (0.95, 0.1)
		// fall in the yellow and cyan halves.
		assertNear(shoe, at(b, 0.6f, 0.7f));
		assertNear(shoe, at(b, 0.4f, 0.3f));
		assertNear(Color.WHITE, at(b, 0.7f, 0.35f));
		assertNear(Color.WHITE, at(b, 0.5f, 0.9f));
		assertNear(Color.WHITE, at(b, 0.05f, 0.5f));
		assertNear(Color.WHITE, at(b, 0.95f, 0.1f));
	}

	/** A shoe on a two-tone background: an ankle on the left over a sole. */
	private static Bitmap shoe(int w, int h, int colour) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(YELLOW);
		// The left half is yellow and the right half cyan, so the segmentation must remove two
		// different backgrounds.
		c.drawRect(0, 0, w / 2, h, p);
		p.setColor(CYAN);
		c.drawRect(w / 2, 0, w, h, p);
		p.setColor(colour);
		p.setAntiAlias(true);
		// The sole is a rounded box from 0.2w to 0.85w across 0.5h to 0.78h; for 300 by 200 that
		// is x 60 to 255 and y 100 to 156.
		c.drawRoundRect(0.2f * w, 0.5f * h, 0.85f * w, 0.78f * h, 0.05f * w, 0.05f * w, p);
		// The ankle spans x 0.2w to 0.45w and y 0.22h to 0.55h, overlapping the sole by 0.05h so
		// the shoe is one shape.
		c.drawRect(0.2f * w, 0.22f * h, 0.45f * w, 0.55f * h, p);
		return b;
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static int at(Bitmap b, float fx, float fy) {
		// Fractions become pixels by truncation: 0.6 of 330 is pixel 198, and 0.05 of 300 is pixel
		// 15.
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	private static void assertNear(int expected, int actual) {
		// Checks blue, green and red (shifts 0, 8 and 16) and ignores alpha, letting each channel
		// differ by up to 24; for example, 0xff620be5 against 0xff6810e0 differs by 6, 5 and 5 and
		// passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
			assertTrue(String.format("#%08x near #%08x", actual, expected), Math.abs(e - a) <= 24);
		}
	}

	private static int at(View v, int x, int y) {
		return snapshot(v).getPixel(x, y);
	}

	private static void assertNear(Rect expected, Rect actual) {
		// Each edge may be off by up to 3 pixels.
		assertTrue(actual + " near " + expected, Math.abs(expected.left - actual.left) <= 3
				&& Math.abs(expected.top - actual.top) <= 3 && Math.abs(expected.right - actual.right) <= 3
				&& Math.abs(expected.bottom - actual.bottom) <= 3);
	}

	/** A shoe label: a brand bar, eight outlined digits (x 80-195, y 100-118), small print below. */
	private static Bitmap label() {
		Bitmap b = Bitmap.createBitmap(330, 220, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// An off-white ground with a dark brand bar at 40-160 by 20-50 and a print line at 60-260
		// by 140-146, both away from the digit row.
		c.drawColor(0xfff4f4f0);
		Paint p = new Paint();
		p.setColor(0xff202020);
		c.drawRect(40, 20, 160, 50, p);
		c.drawRect(60, 140, 260, 146, p);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		for (int i = 0; i < 8; i++) {
			// Each digit is an 8 by 16 outline placed every 15 pixels: i = 0 spans 81 to 89 and i
			// = 7 spans 186 to 194, and the 2-pixel stroke straddles these edges, giving 80 to 195
			// overall.
			c.drawRect(81 + 15 * i, 101, 89 + 15 * i, 117, p);
		}
		return b;
	}

	/** Saves a picture into the device's gallery; returns its content Uri. */
	private static Uri gallery(String name, Bitmap b) throws Exception {
		// Files go under the external storage DCIM folder, and the returned Uri's last segment
		// indexes Gallery.files.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(b));
		}
		return Gallery.add(f.getPath());
	}

	/**
	 * The device's part: its media provider, which scans files in and answers their path (DATA column),
	 * and a cloud provider, which answers only a name.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Every path scanned in, across all tests; a file's index is the id in its Uri, so the
		 * list only grows.
		 */
		static final List<String> files = new ArrayList<String>();

		static Uri add(String path) {
			files.add(path);
			// The first file added gets .../media/0 and the next gets 1.
			return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
		}

		static String path(Uri uri) {
			// Only numeric last segments work here; any other Uri throws NumberFormatException.
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		public boolean onCreate() { return true; }

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// scan_file registers the given path and returns its Uri under EXTRA_STREAM, while any
			// other method gets an empty Bundle.
			if ("scan_file".equals(method)) {
				out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Media Uris answer one row holding the DATA path, while cloud Uris answer only
			// DISPLAY_NAME (for example green.jpg for CLOUD), so no file path can be read from
			// them.
			boolean media = "media".equals(uri.getAuthority());
			MatrixCursor c = new MatrixCursor(new String[] { media ? MediaStore.Images.Media.DATA : OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { media ? path(uri) : uri.getLastPathSegment() });
			return c;
		}

		/**
		 * Every Uri claims image/jpeg, and inserts, deletes and updates change nothing.
		 */
		public String getType(Uri uri) { return "image/jpeg"; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * The device's part: a camera whose sensor gives the frame set here, that is busy and will not open,
	 * or whose preview surface fails; like a device's, it throws once released.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The JPEG bytes the next picture delivers; null means an empty array is delivered
		 * instead.
		 */
		static byte[] frame;
		/**
		 * busy makes open fail and noSurface makes setPreviewDisplay fail; both outlive a test
		 * until they are reset.
		 */
		static boolean busy, noSurface;
		/**
		 * The Camera behind this shadow, passed on to the picture callback.
		 */
		@RealObject
		private Camera real;

		@Implementation
		protected static Camera open() {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// Otherwise returns the shadow's camera 0.
			return ShadowCamera.open(0);
		}

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (noSurface) {
				// The RuntimeException type argument lets a checked IOException be thrown from a
				// method that does not declare it.
				DeviceCamera.<RuntimeException>fail(new IOException("setPreviewDisplay failed"));
			}
			super.setPreviewDisplay(holder);
		}

		/** Throws the device's checked IOException, which the shadow's signature does not declare. */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void fail(Throwable t) throws T {
			// The cast is unchecked, so the IOException passes out as it is.
			throw (T) t;
		}

		@Implementation
		protected void stopPreview() {
			// Checked first, so stopping a released camera throws as a device's camera would.
			inUse();
			super.stopPreview();
		}

		private void inUse() {
			if (isReleased()) {
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			}
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			inUse();
			// Calls the shutter callback and then the JPEG callback; the raw callback is never
			// called.
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(frame == null ? new byte[0] : frame, real);
			}
		}
	}
}
