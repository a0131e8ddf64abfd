/*
 * Tests the trend wall, a three-column picture waterfall filled page by page from the stub
 * service, and the web page screen a picture opens. wall() starts the wall and waits until its
 * first page is placed and drawn; pictures() walks the columns and pull() performs the drag that
 * asks for the next page. Expected contents come from the stub data file and are compared after
 * sorting, because placement order differs from the file's. The WebView's client callbacks are
 * driven by hand through engineFollows and onProgressChanged.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.SoxiekeWebActivity;
import com.dorraro.shoes.activity.TrendWallActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import net.tsz.afinal.FlowView;

/** The trend wall against the stub service, and the in-app web page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-mdpi")
public class TrendWallTest extends AppTestCase {

	/**
	 * Base address of the item pages; picture 101 opens 101.html under it.
	 */
	private static final String PAGE = "http://m.shoemall.example/pin/";

	@Test
	public void firstCategoryFillsMenuTitleAndThreeColumns() throws Exception {
		TrendWallActivity a = wall(30);
		// The first category names the wall, and the finished first load leaves no dialog showing.
		assertEquals("潮流女鞋", title(a));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The menu button opens the sliding menu, whose list holds the four categories.
		a.findViewById(R.id.return_home).performClick();
		waitFor(() -> true);
		String menu = texts(a.findViewById(R.id.trend_category_scroller));
		assertEquals("潮流女鞋\n运动达人\n型男必备\n童鞋乐园\n", menu);

		// replays "shortest column first" over the service's order of category 1
		List<String> order = images("1");
		ViewGroup container = a.findViewById(R.id.waterfall_container);
		assertEquals(3, container.getChildCount());
		// Each column is a third of the screen width: 480 px at mdpi gives 160 px.
		int itemWidth = a.getResources().getDisplayMetrics().widthPixels / 3;
		int[] height = new int[3];
		int[] next = new int[3];
		// Each of the 30 items goes to the shortest column, ties to the lowest index because the
		// comparison is strict; so items 0, 1 and 2 fill columns 0, 1 and 2 while all start at
		// height 0.
		for (int i = 0; i < 30; i++) {
			int k = 0;
			for (int c = 1; c < 3; c++) {
				if (height[c] < height[k]) {
					k = c;
				}
			}
			View item = ((ViewGroup) container.getChildAt(k)).getChildAt(next[k]++);
			FlowView pic = item.findViewById(R.id.news_pic);
			assertEquals("item " + i, order.get(i) + "_200x200.jpg", pic.get_url());
			Bitmap bmp = ((BitmapDrawable) pic.getDrawable()).getBitmap();
			// Height keeps the bitmap's aspect at the column width, multiplying before dividing: a
			// 200×300 bitmap becomes 300 × 160 / 200 = 240 px tall.
			assertEquals(bmp.getHeight() * itemWidth / bmp.getWidth(), pic.getLayoutParams().height);
			assertEquals(itemWidth, pic.getLayoutParams().width);
			height[k] += item.getHeight();
		}
	}

	@Test
	public void pullFromEndPagesUntilShortPage() throws Exception {
		TrendWallActivity a = wall(30);
		// The first page brought 30 pictures; the second brings only 5, and a page that short ends
		// paging, leaving the mode DISABLED.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr(a).getMode());
		pull(a);
		waitFor(() -> pictures(a).size() == 35);
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr(a).getMode());
		List<String> all = images("1");
		Collections.sort(all);
		assertEquals(all, urls(a));
	}

	@Test
	public void pagingStopsAfterTenPages() throws Exception {
		TrendWallActivity a = wall(30);
		// pages of 3 make eleven full pages of category 1's 35 items; the category is loaded afresh
		ReflectionHelpers.setField(a, "perpage", 3);
		a.findViewById(R.id.return_home).performClick();
		waitFor(() -> true);
		ListView menu = a.findViewById(R.id.trend_category_scroller);
		// Choosing category 0 again reloads it with the new page size.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		// Pages 1 to 10 each add 3 pictures and keep pulling enabled; page 11 is still full (33 of
		// 35) yet the mode is DISABLED, so the stop comes from the page count, not a short page.
		for (int page = 1; page <= 11; page++) {
			final int n = page * 3;
			if (page > 1) {
				pull(a);
			}
			waitFor(() -> pictures(a).size() == n);
			assertEquals("after page " + page, page <= 10 ? PullToRefreshBase.Mode.PULL_FROM_END
					: PullToRefreshBase.Mode.DISABLED, ptr(a).getMode());
		}
	}

	@Test
	public void menuButtonTogglesMenuAndCategorySwitchesWall() throws Exception {
		TrendWallActivity a = wall(30);
		View sliding = a.findViewById(R.id.slidingmenulayout);
		Button button = a.findViewById(R.id.return_home);
		// The menu heading is only in the visible text while the menu is open; each press toggles
		// it.
		assertFalse(texts(sliding).contains("潮流分类"));
		button.performClick();
		assertTrue(texts(sliding).contains("潮流分类"));
		button.performClick();
		assertFalse(texts(sliding).contains("潮流分类"));
		button.performClick();
		waitFor(() -> true);
		// the next page of the first category is on its way when the second is chosen
		pull(a);
		// The first category's next-page task is still running when category 2 is picked.
		assertEquals(AsyncTask.Status.RUNNING, task(a).getStatus());
		ListView menu = a.findViewById(R.id.trend_category_scroller);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertFalse(texts(sliding).contains("潮流分类"));
		assertEquals("运动达人", title(a));
		// Only category 2's 8 pictures may remain; the sleep gives the first category's late page
		// time to arrive, so the comparison below would catch it.
		waitFor(() -> pictures(a).size() == 8 && allShown(a));
		Thread.sleep(300);
		waitFor(() -> true);
		List<String> sport = images("2");
		Collections.sort(sport);
		assertEquals(sport, urls(a));
	}

	@Test
	public void farPicturesAreRecycledAndReloaded() throws Exception {
		TrendWallActivity a = wall(30);
		ScrollView sv = scroll(a);
		int h = sv.getMeasuredHeight();
		// end is the furthest scroll position: content height minus viewport height.
		int end = sv.getChildAt(0).getHeight() - sv.getHeight();
		// Scrolling in 40 px steps hands the wall each intermediate position, as a finger would,
		// rather than one jump.
		for (int y = 0; y <= end; y += 40) {
			sv.scrollTo(0, y);
		}
		sv.scrollTo(0, end);
		List<FlowView> recycled = new ArrayList<FlowView>();
		for (FlowView p : pictures(a)) {
			int bottom = bottom(p);
			// Pictures whose bottom lies at least three viewport heights plus one step above the
			// final position must be recycled and those within three heights kept; the 40 px band
			// between is left unchecked to allow for the step size.
			if (bottom <= end - 3 * h - 40) {
				assertTrue("recycled above at " + bottom, p.isBmRecycle());
				assertNull(p.getDrawable());
				recycled.add(p);
			} else if (bottom > end - 3 * h) {
				assertFalse("kept at " + bottom, p.isBmRecycle());
			}
		}
		// At least one picture must have been recycled for the reload checks below to mean
		// anything.
		assertFalse(recycled.isEmpty());
		// a press above the last lift, then the wall scrolls back towards the top
		tap(sv, 1, 200);
		tap(sv, 1, 100);
		for (int y = end; y > 2 * h; y -= 40) {
			sv.scrollTo(0, y);
		}
		waitFor(() -> allShown(recycled));
		// At y = 2h + 1, every picture still recycled must lie at least three viewport heights
		// below the top of the view.
		int y = 2 * h + 1;
		sv.scrollTo(0, y);
		List<FlowView> below = new ArrayList<FlowView>();
		for (FlowView p : pictures(a)) {
			if (p.isBmRecycle()) {
				assertTrue(bottom(p) >= 3 * h + y);
				below.add(p);
			}
		}
		assertFalse(below.isEmpty());
		// a press below the last lift, then down again: the pictures below come back as they near
		tap(sv, 1, 200);
		for (y = 2 * h + 1; y <= end; y += 40) {
			sv.scrollTo(0, y);
		}
		waitFor(() -> allShown(below));
	}

	/**
	 * True when every picture has a drawable; an empty list gives true.
	 */
	private static boolean allShown(List<FlowView> pictures) {
		for (FlowView p : pictures) {
			if (p.getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void tappedPictureOpensItsPageWithReturnButton() throws Exception {
		TrendWallActivity a = wall(30);
		// The first item of the left column is the first picture placed, which opens page 101.
		FlowView first = (FlowView) ((ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.waterfall_container))
				.getChildAt(0)).getChildAt(0)).findViewById(R.id.news_pic);
		first.performClick();
		Intent next = shadowOf(a).peekNextStartedActivity();
		// From the wall the page gets from=trend, so its title button reads 返回 and only closes the
		// page, starting nothing.
		assertEquals(PAGE + "101.html", next.getStringExtra("url"));
		assertEquals("trend", next.getStringExtra("from"));
		SoxiekeWebActivity web = follow(a, SoxiekeWebActivity.class);
		assertEquals(PAGE + "101.html", shadowOf(webView(web)).getLastLoadedUrl());
		Button title = web.findViewById(R.id.return_home);
		assertEquals("返回", title.getText().toString());
		title.performClick();
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void webButtonsFollowHistoryAndDialogClosesAt100() throws Exception {
		SoxiekeWebActivity web = web(PAGE + "101.html", "home");
		WebView view = webView(web);
		ShadowWebView engine = shadowOf(view);
		Button back = web.findViewById(R.id.web_back), go = web.findViewById(R.id.web_go);
		assertEquals("首页", ((Button) web.findViewById(R.id.return_home)).getText().toString());
		// The loading dialog stays up at progress 60 and closes at 100; with a single history
		// entry, back and forward both start disabled.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		engine.pushEntryToHistory(PAGE + "101.html");
		engine.getWebChromeClient().onProgressChanged(view, 60);
		idle(600);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		engine.getWebChromeClient().onProgressChanged(view, 100);
		idle(600);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(back.isEnabled());
		assertFalse(go.isEnabled());

		// Following a link adds history, enabling back only; back then forward move between the
		// two pages, swapping which button is enabled.
		assertTrue(engineFollows(view, PAGE + "102.html"));
		assertTrue(back.isEnabled());
		assertFalse(go.isEnabled());
		back.performClick();
		engine.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(PAGE + "101.html", view.getUrl());
		assertFalse(back.isEnabled());
		assertTrue(go.isEnabled());
		go.performClick();
		engine.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(PAGE + "102.html", view.getUrl());
		assertTrue(back.isEnabled());
		assertFalse(go.isEnabled());
		web.findViewById(R.id.web_refresh).performClick();
		// Refresh reloads the current page exactly once.
		assertEquals(1, engine.getReloadInvocations());
		// a back key without the "url:" prefix leaves home alone
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void vndAddressGoesToListenersOthersLoad() throws Exception {
		SoxiekeWebActivity web = web(PAGE + "101.html", "home");
		WebView view = webView(web);
		// A vnd. address is handed to an ACTION_VIEW intent and not loaded; an ordinary address
		// loads.
		assertFalse(engineFollows(view, "vnd.youtube:abc"));
		Intent open = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("vnd.youtube:abc", open.getDataString());
		assertTrue(engineFollows(view, PAGE + "102.html"));
		assertEquals(PAGE + "102.html", view.getUrl());
		// With activity checking on, nothing resolves the vnd. intent, yet the client still
		// reports the address taken and the page stays put.
		shadowOf(web.getApplication()).checkActivities(true);
		assertFalse(engineFollows(view, "vnd.youtube:abc"));
		assertEquals(PAGE + "102.html", view.getUrl());
	}

	@Test
	public void pushedUrlDropsPrefixAndBackGoesHome() throws Exception {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SoxiekeWebActivity.class);
		// The url: prefix is dropped before loading, and back then goes home.
		i.putExtra("url", "url:" + PAGE + "103.html");
		SoxiekeWebActivity web = start(SoxiekeWebActivity.class, i);
		assertEquals(PAGE + "103.html", shadowOf(webView(web)).getLastLoadedUrl());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		next(web, HomeNewActivity.class);
		assertNull(shadowOf(web).getNextStartedActivity());
		assertTrue(web.isFinishing());
	}

	@Test
	public void leavingWallWhileCategoriesLoadStopsTheirRequest() throws Exception {
		ActivityController<TrendWallActivity> c = Robolectric.buildActivity(TrendWallActivity.class).create().start();
		TrendWallActivity a = c.get();
		AsyncTask<?, ?, ?> task = task(a);
		// Leaving before the categories arrive: the task still finishes, but its result is not
		// applied, so the title keeps its default and the menu stays empty.
		c.stop().destroy();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("潮流新品", title(a));
		assertEquals(0, ((ListView) a.findViewById(R.id.trend_category_scroller)).getCount());
	}

	// ---- helpers ----

	private static AsyncTask<?, ?, ?> task(TrendWallActivity a) {
		// Reads the task the activity keeps in its private asyncHandle field.
		return ReflectionHelpers.getField(a, "asyncHandle");
	}

	private static TrendWallActivity wall(int n) throws Exception {
		final TrendWallActivity a = start(TrendWallActivity.class, null);
		// the first page is asked for 100 ms after the categories arrive
		waitFor(() -> ((ListView) a.findViewById(R.id.trend_category_scroller)).getCount() > 0);
		idle(100);
		// Waits for n pictures, all with drawables, then idles another 100 ms.
		waitFor(() -> pictures(a).size() == n && allShown(a));
		idle(100);
		return a;
	}

	private static List<FlowView> pictures(TrendWallActivity a) {
		List<FlowView> l = new ArrayList<FlowView>();
		ViewGroup container = a.findViewById(R.id.waterfall_container);
		// Columns are walked left to right and each top to bottom, so the list order is not the
		// placement order.
		for (int c = 0; c < container.getChildCount(); c++) {
			ViewGroup col = (ViewGroup) container.getChildAt(c);
			for (int i = 0; i < col.getChildCount(); i++) {
				l.add((FlowView) col.getChildAt(i).findViewById(R.id.news_pic));
			}
		}
		return l;
	}

	private static String title(TrendWallActivity a) {
		return ((TextView) a.findViewById(R.id.trend_category)).getText().toString();
	}

	private static boolean allShown(TrendWallActivity a) {
		for (FlowView p : pictures(a)) {
			if (p.getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	private static List<String> urls(TrendWallActivity a) {
		List<String> l = new ArrayList<String>();
		for (FlowView p : pictures(a)) {
			// The size suffix is stripped and the list sorted, to match images() once that is
			// sorted too.
			l.add(p.get_url().replace("_200x200.jpg", ""));
		}
		Collections.sort(l);
		return l;
	}

	/** The pictures of a category, in the service's order (stubs/data). */
	private static List<String> images(String cid) throws Exception {
		List<String> l = new ArrayList<String>();
		// Each tab-separated line holds the category id in column 1 and the image path in column
		// 3.
		for (String line : Files.readAllLines(new File("stubs/data/trend_items.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] c = line.split("\t");
			if (c[1].equals(cid)) {
				l.add("http://img.shoemall.example/" + c[3]);
			}
		}
		return l;
	}

	private static PullToRefreshScrollView ptr(TrendWallActivity a) {
		return a.findViewById(R.id.pull_refresh_scrollview);
	}

	private static ScrollView scroll(TrendWallActivity a) {
		return ptr(a).getRefreshableView();
	}

	private static int bottom(View pic) {
		// The picture's item parent gives its bottom in the column's coordinates.
		View item = (View) pic.getParent();
		return item.getBottom();
	}

	/** The user drags the wall's end upward, past the footer, and lets go. */
	private static void pull(TrendWallActivity a) throws Exception {
		idle(100);
		PullToRefreshScrollView p = ptr(a);
		ScrollView sv = p.getRefreshableView();
		// ScrollView clamps scrollTo, so scrolling by the whole content height lands exactly at
		// the end before the 400 px upward drag.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		drag(p, p.getWidth() / 2f, p.getHeight() - 10, p.getWidth() / 2f, p.getHeight() - 410);
	}

	private static SoxiekeWebActivity web(String url, String from) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SoxiekeWebActivity.class);
		i.putExtra("url", url);
		i.putExtra("from", from);
		return start(SoxiekeWebActivity.class, i);
	}

	private static WebView webView(SoxiekeWebActivity web) {
		return web.findViewById(R.id.soxieke_webview);
	}

	/** The page engine follows a link: it asks the page's client, and loads unless the client took it. */
	private static boolean engineFollows(WebView view, String url) {
		ShadowWebView engine = shadowOf(view);
		// Robolectric's WebView calls no client callbacks on its own, so the helper asks the
		// client and, if it declines, pushes the address to history and reports full progress.
		if (engine.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
			return false;
		}
		engine.pushEntryToHistory(url);
		engine.getWebChromeClient().onProgressChanged(view, 100);
		return true;
	}
}
