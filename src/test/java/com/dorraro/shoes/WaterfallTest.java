/*
 * Runs each flow through real views in a started activity. The waterfall tests build FlowView
 * items that all report to one main-thread handler; the handler keeps a copy of each report in
 * sizes, and the tests wait on that list and check the report against the bitmap the item ended up
 * showing. The camera test finds the GridOverlayView stacked after the preview and reads its
 * pixels. The gallery test pages two adapters far out through showIn. JUnit makes a new instance
 * per test, so sizes always starts empty. Native graphics mode gives real pixel data to getPixel,
 * sameAs and the decoded bitmap sizes.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.dorraro.shoes.activity.CameraActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.WaterFallActivity;
import com.dorraro.shoes.adapter.GalleryAdapter;
import com.dorraro.shoes.adapter.HomeImageAdapter;
import com.dorraro.shoes.ui.GridOverlayView;
import com.dorraro.waterfall.Constants;
import com.dorraro.waterfall.WaterFallOption;
import com.dorraro.waterfall.item.FlowView;

/** The waterfall library (with the README's example), the camera grid and the endless galleries. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterfallTest extends AppTestCase {

	/**
	 * Picture names are appended to this base; the tests only compare what each name decodes to.
	 */
	private static final String IMG = "http://img.shoemall.example/trend/";

	/**
	 * Message.obtain(msg) stores a copy because the Looper recycles the original once
	 * handleMessage returns, which would clear what, arg1 and arg2 before the test reads them.
	 */
	private final List<Message> sizes = new ArrayList<Message>();
	/**
	 * Every FlowView in these tests gets this handler, so reports from all of them land in the one
	 * list in arrival order.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			sizes.add(Message.obtain(msg));
		}
	};

	/** The README's "Waterfall example", word for word. */
	private static FlowView readmeExample(Activity activity, Handler handler) {
		// activity: the Activity that shows it (FlowView hands its work to the UI thread)
		WaterFallOption option = new WaterFallOption(new LinearLayout(activity), 200, 3);
		// The container becomes the content view, which is why the test finds the flow as the
		// first child of the content's first child.
		activity.setContentView(option.waterFallContainer);
		FlowView flow = new FlowView(activity);
		flow.setFileName("http://img.shoemall.example/trend/t3.png");
		flow.setItemWidth(option.itemWidth);
		flow.setViewHandler(handler); // gets Constants.HANDLER_WHAT, arg1 x arg2 = shown size, obj = flow
		option.waterFallContainer.addView(flow);
		flow.LoadImage();
		return flow;
	}

	@Test
	public void readmeExampleLoadsSizesAndReports() throws Exception {
		Activity activity = start(WaterFallActivity.class, null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Content is empty before the example runs, so any view found there afterwards came from
		// readmeExample.
		assertEquals(0, content.getChildCount());
		FlowView flow = readmeExample(activity, handler);
		waitFor(() -> sizes.size() == 1);
		Message m = sizes.get(0);
		assertEquals(Constants.HANDLER_WHAT, m.what);
		// arg1 is the image view's width, 182, not the item width 200 passed to WaterFallOption.
		assertEquals(182, m.arg1);
		// The height is scaled from the bitmap: item width 200 × bitmap height 28 / bitmap width
		// 20 = 280. The item's layout height below is the same 280.
		assertEquals(200 * 28 / 20, m.arg2);
		assertSame(flow, m.obj);
		assertEquals(200, flow.getLayoutParams().width);
		assertEquals(280, flow.getLayoutParams().height);
		assertEquals(182, image(flow).getLayoutParams().width);
		assertEquals(20, bitmap(flow).getWidth());
		assertEquals(28, bitmap(flow).getHeight());
		assertSame(flow, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
	}

	@Test
	public void savedCopyIsUsedOnlyWithSaveTag() throws Exception {
		Activity activity = start(WaterFallActivity.class, null);
		File cache = activity.getCacheDir();
		List<File> before = files(cache);
		// The first load with saveTag writes exactly one new file somewhere under the cache dir.
		// 200 × 34 / 20 = 340 shows the URL's 20×34 picture was used.
		load(activity, IMG + "t8.png", true);
		waitFor(() -> sizes.size() == 1);
		assertEquals(200 * 34 / 20, sizes.get(0).arg2);
		List<File> saved = files(cache);
		// Only files created by this load are left, since files() returns a fresh list each call.
		saved.removeAll(before);
		assertEquals(1, saved.size());

		// the saved copy now holds another picture: with saveTag it is what loads, without it the URL's
		Bitmap other = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
		other.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(saved.get(0));
		other.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		load(activity, IMG + "t8.png", true);
		waitFor(() -> sizes.size() == 2);
		assertEquals(200 * 40 / 10, sizes.get(1).arg2);
		// Without saveTag the URL is read again even though the saved file exists, giving 340, not
		// 800.
		load(activity, IMG + "t8.png", false);
		waitFor(() -> sizes.size() == 3);
		assertEquals(200 * 34 / 20, sizes.get(2).arg2);

		// without saveTag nothing is kept
		load(activity, IMG + "t1.png", false);
		waitFor(() -> sizes.size() == 4);
		assertEquals(200 * 16 / 20, sizes.get(3).arg2);
		List<File> after = files(cache);
		after.removeAll(before);
		assertEquals(1, after.size());
	}

	@Test
	public void recycleClearsAndReloadKeepsSize() throws Exception {
		Activity activity = start(WaterFallActivity.class, null);
		FlowView flow = load(activity, IMG + "t3.png", false);
		waitFor(() -> sizes.size() == 1);
		// recycle leaves the image view with no drawable, so bitmap() returns null.
		flow.recycle();
		assertNull(bitmap(flow));
		flow.setFileName(IMG + "t8.png");
		flow.Reload();
		waitFor(() -> bitmap(flow) != null);
		// The new picture t8 is 34 pixels high, yet the item keeps the 280 height worked out for
		// t3.
		assertEquals(34, bitmap(flow).getHeight());
		assertEquals(280, flow.getLayoutParams().height);
		waitFor(() -> true);
		// Reload posts no size report; only the first load's report is in the list.
		assertEquals(1, sizes.size());
	}

	@Test
	public void gridLiesOverTheCameraPreview() throws Exception {
		CameraActivity camera = start(CameraActivity.class, null);
		SurfaceView preview = camera.findViewById(R.id.surfaceView);
		ViewGroup frame = (ViewGroup) preview.getParent();
		GridOverlayView grid = null;
		// Only children after the preview are searched, since later children of a ViewGroup draw
		// over earlier ones. If there are several grids, the last one wins.
		for (int i = frame.indexOfChild(preview) + 1; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof GridOverlayView) {
				grid = (GridOverlayView) frame.getChildAt(i);
			}
		}
		assertTrue("a grid above the preview", grid != null);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid must cover exactly the preview's area.
		assertEquals(preview.getWidth(), grid.getWidth());
		assertEquals(preview.getHeight(), grid.getHeight());
		Bitmap bmp = snapshot(grid);
		int columns = 0, rows = 0, painted = 0;
		for (int x = 0; x < bmp.getWidth(); x++) {
			int n = 0;
			for (int y = 0; y < bmp.getHeight(); y++) {
				n += Color.alpha(bmp.getPixel(x, y)) > 0 ? 1 : 0;
			}
			// A column counts as a line only when every pixel in it has some alpha. The row loop
			// below does the same for horizontal lines.
			columns += n == bmp.getHeight() ? 1 : 0;
			painted += n;
		}
		for (int y = 0; y < bmp.getHeight(); y++) {
			int n = 0;
			for (int x = 0; x < bmp.getWidth(); x++) {
				n += Color.alpha(bmp.getPixel(x, y)) > 0 ? 1 : 0;
			}
			rows += n == bmp.getWidth() ? 1 : 0;
		}
		assertTrue("vertical lines " + columns, columns >= 1);
		assertTrue("horizontal lines " + rows, rows >= 1);
		// At most a twentieth of the pixels may be painted. For a 400×300 preview that is 120000 /
		// 20 = 6000 pixels, so the preview stays visible.
		assertTrue("a see-through grid", painted < bmp.getWidth() * bmp.getHeight() / 20);
	}

	@Test
	public void galleriesAreEndless() throws Exception {
		Activity activity = start(WaterFallActivity.class, null);
		List<String[]> pics = Arrays.asList(new String[] { "ad/a1l.png" }, new String[] { "logo/l2.png" },
				new String[] { "shoe/s01a_default_size.png" });
		// With three pictures, position 3001 shows picture 3001 % 3 = 1 (logo/l2.png). It is
		// checked to be 12 pixels wide on a white background.
		final ImageView home = (ImageView) showIn(activity, new HomeImageAdapter(activity, pics), 3, 3001);
		assertEquals(12, picture(home).getWidth());
		assertEquals(Color.WHITE, ((ColorDrawable) home.getBackground()).getColor());
		// Position 3002 maps to 3002 % 3 = 2 (the shoe picture), which is 16 pixels wide.
		final View item = showIn(activity, new GalleryAdapter(activity, pics), 3, 3002);
		assertEquals(16, picture(item).getWidth());
		// one or two pictures: positions that show the same picture, side by side, each get a view of their own
		for (int size = 1; size <= 2; size++) {
			// With one picture, 3001 % 1 = 0; with two, 3001 % 2 = 1. Neighbouring positions then
			// show the same picture, which is where view reuse would show up.
			showIn(activity, new HomeImageAdapter(activity, pics.subList(0, size)), size, 3001);
			showIn(activity, new GalleryAdapter(activity, pics.subList(0, size)), size, 3001);
		}
	}

	// ---- helpers ----

	/** A gallery of the adapter on this many pictures, scrolled far on to the position; returns its shown item, loaded. */
	private static View showIn(Activity activity, BaseAdapter adapter, int size, int position) throws Exception {
		// Both adapters must report Integer.MAX_VALUE items whatever the number of pictures, so
		// the gallery never reaches an end.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		Gallery gallery = new Gallery(activity);
		activity.setContentView(gallery);
		gallery.setAdapter(adapter);
		gallery.setSelection(position);
		waitFor(() -> gallery.getSelectedView() != null);
		View shown = gallery.getSelectedView();
		// The same picture from its first lap is built outside the gallery so its bitmap can be
		// compared with the selected item's.
		View firstLap = adapter.getView(position % size, null, gallery);
		// A new view comes back for the next position even when it shows the same picture, as with
		// a single picture.
		assertNotSame(shown, adapter.getView(position + 1, null, gallery));
		waitFor(() -> picture(shown) != null && picture(firstLap) != null);
		assertTrue(picture(shown).sameAs(picture(firstLap)));
		// a finger, not yet lifted, moves the right neighbour into view
		long t = SystemClock.uptimeMillis();
		// The finger goes down at three quarters of the width and moves to one quarter 50 ms
		// later. The half-width drag to the left brings the right neighbour in, and no UP event is
		// sent, so no fling or settling follows.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gallery.getWidth() * 3 / 4f, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, gallery.getWidth() / 4f, 10, 0));
		// While the drag is held, the selected item and its neighbour must both be on screen as
		// two distinct child views.
		assertEquals(2, gallery.getChildCount());
		assertNotSame(gallery.getChildAt(0), gallery.getChildAt(1));
		return shown;
	}

	private static Bitmap picture(View item) {
		// A HomeImageAdapter item is itself the ImageView; a GalleryAdapter item holds it under
		// R.id.home_img.
		ImageView img = item instanceof ImageView ? (ImageView) item : item.findViewById(R.id.home_img);
		// Returns null until a drawable is set, so waitFor can poll this until the picture has
		// loaded.
		return img.getDrawable() == null ? null : ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	private FlowView load(Activity activity, String url, boolean saveTag) {
		// Unlike readmeExample, the flow is not added to any container and always gets item width
		// 200, so every expected height is 200 × height / width.
		FlowView flow = new FlowView(activity);
		flow.setFileName(url);
		flow.setSaveTag(saveTag);
		flow.setItemWidth(200);
		flow.setViewHandler(handler);
		flow.LoadImage();
		return flow;
	}

	private static ImageView image(FlowView flow) {
		// The id comes from the waterfall library's own R, not from the app's.
		return flow.findViewById(com.dorraro.waterfall.R.id.imageview);
	}

	private static Bitmap bitmap(FlowView flow) {
		BitmapDrawable d = (BitmapDrawable) image(flow).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	private static List<File> files(File dir) {
		List<File> l = new ArrayList<File>();
		// listFiles gives null when the directory cannot be read, which is then treated as empty.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					// Walks into subdirectories so a saved copy is found at any depth under the
					// cache dir.
					l.addAll(files(f));
				} else {
					l.add(f);
				}
			}
		}
		return l;
	}
}
