/*
 * Drives search end to end under Robolectric: the search field opened from home, the result list
 * in several list modes, the filter dialog and its undo on back, and the bottom menu on a result.
 * It also covers the shoe detail screen with its gallery, shops and stores, store opening that
 * depends on network type, and favourite and share. Activities are opened or followed through
 * helpers such as start, follow, next and list. Loads that finish later are awaited with waitFor
 * before views are read. Grid cells and list rows are flattened into "|" and newline separated
 * strings and compared whole.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.MerchantRelatedActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.SearchFieldActivity;
import com.dorraro.shoes.activity.ShoesDetailActivity;
import com.dorraro.shoes.activity.ShowSearchListActivity;
import com.dorraro.shoes.activity.UserLogin;
import com.dorraro.shoes.bean.User;

/** Text search, the result list in its modes, filters, similar shoes and the shoe detail. */
public class SearchTest extends AppTestCase {

	@Test
	public void searchFieldSuggestsAndSearches() throws Exception {
		// Clicking the home search hint opens SearchFieldActivity. Pressing its button with an
		// empty field only shows a toast and starts nothing.
		HomeNewActivity home = start(HomeNewActivity.class, null);
		home.findViewById(R.id.home_search_hint_text).performClick();
		SearchFieldActivity field = follow(home, SearchFieldActivity.class);
		field.findViewById(R.id.search_field_button).performClick();
		assertEquals("请输入搜索信息", lastToast());
		assertNull(shadowOf(field).getNextStartedActivity());

		((EditText) field.findViewById(R.id.search_field_edit)).setText("拖");
		ListView list = (ListView) field.findViewById(R.id.search_field_listview);
		assertEquals("一字拖|人字拖|拖鞋", rows(list));
		// Clicking position 2, the third suggestion, opens the result list and finishes the field
		// screen.
		list.performItemClick(null, 2, 2);
		assertTrue(field.isFinishing());
		ShowSearchListActivity result = follow(field, ShowSearchListActivity.class);
		final GridView grid = loaded(result, null);
		// Results use a three-column grid.
		assertEquals(3, grid.getNumColumns());
		final View cell = grid.getAdapter().getView(0, null, grid);
		// The cell image appears later than the cell itself, so the test waits for a drawable on
		// the first cell before comparing text.
		waitFor(() -> ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null);
		assertEquals("耐克 男子人字拖|￥149 - ￥ 179\n达芙妮 女士一字|￥89 - ￥ 99", cells(grid));

		// Second pass: Enter is sent as a down and up pair, yet only one result screen is started.
		// next() consumes that launch, and the null check proves there is no second one.
		home.findViewById(R.id.home_search_hint_text).performClick();
		field = follow(home, SearchFieldActivity.class);
		EditText edit = (EditText) field.findViewById(R.id.search_field_edit);
		edit.setText("帆布鞋");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("帆布鞋", next(field, ShowSearchListActivity.class).getStringExtra("keyword"));
		assertNull(shadowOf(field).getNextStartedActivity());
	}

	@Test
	public void filterNarrowsAndBackUndoesIt() throws Exception {
		ShowSearchListActivity list = list("text", "keyword", "耐克");
		GridView grid = loaded(list, null);
		assertEquals(4, grid.getAdapter().getCount());
		// The filter button uses id home_login_image. It is visible in text mode, while
		// new_products mode hides it (see the test below).
		View filter = list.findViewById(R.id.home_login_image);
		assertEquals(View.VISIBLE, filter.getVisibility());
		filter.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExpandableListView groups = (ExpandableListView) dialog.findViewById(R.id.expandableList);
		ExpandableListAdapter facets = groups.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		// The group names are joined with a space after each name, including the last, which is
		// why the expected string ends in a space.
		for (int g = 0; g < facets.getGroupCount(); g++) {
			names.append(text(facets.getGroupView(g, false, null, groups))).append(' ');
		}
		assertEquals("brand heel price size style type ", names.toString());
		// Group 2 holds the price ranges. Children 0 and 1 are read with isLastChild false and
		// true.
		assertEquals("100-200", text(facets.getChildView(2, 0, false, null, groups)));
		assertEquals("300-500", text(facets.getChildView(2, 1, true, null, groups)));

		// The group must be expanded before getFlatListPosition can map child 0 of group 2 to a
		// list position. Clicking it closes the dialog and reloads the grid, going from 4 results
		// to 2.
		groups.expandGroup(2);
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		groups.performItemClick(null, flat, 0);
		assertFalse(dialog.isShowing());
		grid = loaded(list, grid.getAdapter());
		assertEquals("耐克 男子人字拖|￥149 - ￥ 179\n耐克 儿童凉鞋|￥169", cells(grid));

		Object filtered = grid.getAdapter();
		// The first back undoes the filter instead of closing the screen, and the grid reloads
		// with all 4 results. Only the second back finishes the activity.
		back(list);
		assertFalse(list.isFinishing());
		grid = loaded(list, filtered);
		assertEquals(4, grid.getAdapter().getCount());
		back(list);
		assertTrue(list.isFinishing());
	}

	@Test
	public void bottomMenuOpensDetailOrSimilarShoes() throws Exception {
		ShowSearchListActivity list = list("text", "keyword", "耐克");
		GridView grid = loaded(list, null);
		// Tapping a result opens a PopupWindow menu, and Cancel hides it.
		grid.performItemClick(null, 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.cancel_button).performClick();
		assertFalse(menu.isShowing());

		// Later taps are checked against the PopupWindow captured after the first tap, so the test
		// relies on the screen showing that same window again.
		grid.performItemClick(null, 0, 0);
		menu.getContentView().findViewById(R.id.detail_button).performClick();
		assertFalse(menu.isShowing());
		assertEquals("s01", next(list, ShoesDetailActivity.class).getStringExtra("uukey"));

		// Similar on result 1 only shows a toast and starts nothing. On result 0 it finishes the
		// list and opens a new result list of exactly five shoes.
		grid.performItemClick(null, 1, 1);
		menu.getContentView().findViewById(R.id.similar_button).performClick();
		assertTrue(lastToast().startsWith("为了保证搜索质量"));
		assertNull(shadowOf(list).getNextStartedActivity());

		grid.performItemClick(null, 0, 0);
		menu.getContentView().findViewById(R.id.similar_button).performClick();
		assertTrue(list.isFinishing());
		ShowSearchListActivity similar = follow(list, ShowSearchListActivity.class);
		String shown = cells(loaded(similar, null));
		for (String s : new String[] { "阿迪达斯 男子高", "李宁 男子轻便跑", "安踏 男子实战篮", "乔丹 男子缓震篮", "彪马 男子足球鞋" }) {
			assertTrue(shown, shown.contains(s));
		}
		assertEquals(5, shown.split("\n").length);
	}

	@Test
	public void navigationAndNewProductModesLoadTheirLists() throws Exception {
		// The navigation mode, given a type and an empty style, lists four shoes in this order.
		assertEquals("安踏 儿童运动鞋|￥159 - ￥ 189\n耐克 儿童凉鞋|￥169\n阿迪达斯 儿童板|￥259 - ￥ 299\n特步 儿童跑步鞋|￥129 - ￥ 149",
				cells(loaded(list("home_navigation_single", "type", "童", "style", ""), null)));
		// The new_products mode loads 8 results and hides the filter button.
		ShowSearchListActivity fresh = list("new_products");
		String news = cells(loaded(fresh, null));
		assertTrue(news, news.startsWith("特步 男子休闲板|￥169 - ￥ 199\n他她 女士鱼嘴凉|"));
		assertEquals(8, news.split("\n").length);
		assertEquals(View.GONE, fresh.findViewById(R.id.home_login_image).getVisibility());
	}

	@Test
	public void noResultAndFailedRequestShowTheirToasts() throws Exception {
		ShowSearchListActivity none = list("text", "keyword", "不存在的鞋");
		// With no match, a toast is shown and the grid never gets an adapter.
		waitFor(() -> "暂无搜索结果,请尝试其他条件".equals(lastToast()));
		assertNull(((GridView) none.findViewById(R.id.shoes_list_gridview)).getAdapter());

		// offline() returns the previous default ProxySelector. Because that default is JVM-wide,
		// it is restored in finally so later tests keep a working network.
		ProxySelector before = offline();
		try {
			list("text", "keyword", "耐克");
			waitFor(() -> lastToast() != null && lastToast().startsWith("网络异常"));
			assertEquals("网络异常,请稍后再试 | E40056", lastToast());
		} finally {
			ProxySelector.setDefault(before);
		}
	}

	@Test
	public void detailShowsShoeShopsAndStores() throws Exception {
		// A shop telephone is set on the User before the detail opens. The first shop row then
		// shows that number, and its dial intent uses it.
		new User(RuntimeEnvironment.getApplication()).setShopTel("010-65211977");
		ShoesDetailActivity detail = detail("s19");
		assertEquals("【达芙妮女士一字拖】", text(detail.findViewById(R.id.title_desc)));
		assertEquals("价格： 89 - 99", text(detail.findViewById(R.id.price)));
		assertEquals("品牌： 达芙妮", text(detail.findViewById(R.id.brand)));
		assertEquals("货号： 1013303018", text(detail.findViewById(R.id.artno)));
		assertEquals("款式： 拖鞋", text(detail.findViewById(R.id.color)));

		// The detail gallery has two images. The second image's drawable is awaited before
		// clicking it, and the enlarged dialog's own gallery then opens at that same position 1.
		final Gallery gallery = (Gallery) detail.findViewById(R.id.detail_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		waitFor(() -> ((ImageView) gallery.getAdapter().getView(1, null, gallery)).getDrawable() != null);
		gallery.performItemClick(null, 1, 1);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		Gallery pics = (Gallery) big.findViewById(R.id.pic_gallery);
		assertEquals(2, pics.getAdapter().getCount());
		assertEquals(1, pics.getSelectedItemPosition());
		big.dismiss();

		ListView shops = (ListView) detail.findViewById(R.id.shop_list);
		assertEquals(View.VISIBLE, shops.getVisibility());
		// Shop rows show name, price, hours and phone. Ratings are image resources: four_stars on
		// row 0 and one_star on row 1.
		assertEquals(3, shops.getAdapter().getCount());
		View first = shops.getAdapter().getView(0, null, shops);
		assertEquals("达芙妮(前门店)|价格: 79|营业时间: 9:30-22:00|010-65211977", rowTexts(first));
		assertEquals(R.drawable.four_stars, imageRes(first, R.id.stars_bar));
		assertEquals(R.drawable.one_star, imageRes(shops.getAdapter().getView(1, null, shops), R.id.stars_bar));
		// The phone field starts ACTION_DIAL with a tel: URI. Clicking the row opens
		// MerchantRelatedActivity with the shop's uuid and int type 3.
		first.findViewById(R.id.tel).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65211977", dial.getDataString());
		shops.performItemClick(null, 0, 0);
		Intent shop = next(detail, MerchantRelatedActivity.class);
		assertEquals("21", shop.getStringExtra("uuid"));
		assertEquals(3, shop.getIntExtra("type", 0));

		// Store row 0 shows price, postage and payment. Row 1 is off the shelf and shows only the
		// name and that status.
		ListView stores = (ListView) detail.findViewById(R.id.merchant_list);
		View onShelf = stores.getAdapter().getView(0, null, stores);
		assertEquals("好乐|价格: 89 邮费: 包邮|支付方式: 货到付款,支付宝...", rowTexts(onShelf));
		View offShelf = stores.getAdapter().getView(1, null, stores);
		assertEquals("乐淘|已下架", rowTexts(offShelf));

		stores = (ListView) detail("s28").findViewById(R.id.merchant_list);
		assertTrue(rowTexts(stores.getAdapter().getView(1, null, stores)).startsWith("聚|价格: 169"));
	}

	@Test
	public void storeOpensOnWifiAndAsksFirstElsewhere() throws Exception {
		ShoesDetailActivity detail = detail("s19");
		ListView stores = (ListView) detail.findViewById(R.id.merchant_list);
		String url = "http://m.shoemall.example/okbuy/s19.html";

		// On wifi, the listed store URL opens directly. The off-shelf store opens a dialog instead
		// of an activity.
		network(ConnectivityManager.TYPE_WIFI);
		stores.performItemClick(null, 0, 0);
		assertEquals(url, shadowOf(detail).getNextStartedActivity().getDataString());
		stores.performItemClick(null, 1, 1);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("亲，此商品已经下架了哦"));

		// On a mobile network, a confirm dialog comes first. Its positive button then starts
		// ACTION_VIEW on the same URL.
		network(ConnectivityManager.TYPE_MOBILE);
		stores.performItemClick(null, 0, 0);
		assertNull(shadowOf(detail).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("非WIFI网络"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void favouriteNeedsLoginAndShareSendsStoreUrl() throws Exception {
		ShoesDetailActivity detail = detail("s19");
		// Without a logged-in user, favourite opens UserLogin with a toast and finishes the detail
		// screen.
		detail.findViewById(R.id.detail_fav_button).performClick();
		next(detail, UserLogin.class);
		assertEquals("请先登录", lastToast());
		assertTrue(detail.isFinishing());

		// Setting a username and user id logs in before a fresh detail screen is opened.
		User user = new User(RuntimeEnvironment.getApplication());
		user.setUsername("demo");
		user.setUserId("1");
		detail = detail("s25");
		final List<String> onMain = new ArrayList<String>();
		ProxySelector before = ProxySelector.getDefault();
		// The default ProxySelector is asked for each connection that goes through it. Recording
		// hosts requested on the main looper lets the empty list checked below show that the
		// favourite request ran off the main thread. NO_PROXY keeps connections direct, and the
		// old selector is restored in finally.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					onMain.add(uri.getHost());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			detail.findViewById(R.id.detail_fav_button).performClick();
			waitFor(() -> "收藏成功".equals(lastToast()));
		} finally {
			ProxySelector.setDefault(before);
		}
		assertEquals("[]", onMain.toString());
		// A second favourite of the same shoe reports it as already saved.
		detail.findViewById(R.id.detail_fav_button).performClick();
		waitFor(() -> "您已经收藏过这件商品了".equals(lastToast()));

		// Share starts a chooser that wraps ACTION_SEND, whose text ends with the store URL.
		detail.findViewById(R.id.detail_share_button).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(":http://m.shoemall.example/amazon/s25.html"));

		// Started directly rather than through detail(), which waits for a price. This test waits
		// instead until the latest dialog has closed, and sharing then starts nothing.
		detail = start(ShoesDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShoesDetailActivity.class)
				.putExtra("uukey", "s99"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.detail_share_button).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	// ---- helpers ----

	private static String rows(ListView list) {
		// Builds each row with getView and no recycled view, trims its text, and joins the rows
		// with "|" with no leading separator. An empty adapter gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return sb.toString();
	}

	/**
	 * The row's newline-separated text is trimmed and turned into "|"-separated text, for example
	 * "a|b|c".
	 */
	private static String rowTexts(View row) {
		return texts(row).trim().replace('\n', '|');
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Opens the detail screen for one shoe key and returns only once the price field has text, so
	 * callers read a loaded screen.
	 */
	private static ShoesDetailActivity detail(String uukey) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoesDetailActivity.class);
		intent.putExtra("uukey", uukey);
		final ShoesDetailActivity detail = start(ShoesDetailActivity.class, intent);
		waitFor(() -> ((TextView) detail.findViewById(R.id.price)).length() > 0);
		return detail;
	}

	/**
	 * Back is sent as a down and up pair, as a real key press would be, then waitFor is called
	 * with an always-true condition before returning.
	 */
	private static void back(Activity a) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	/**
	 * Makes ConnectivityManager report a connected, available network of the given type, such as
	 * TYPE_WIFI or TYPE_MOBILE, with subtype 0.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}
}
