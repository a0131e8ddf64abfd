/*
 * Drives the shop screens through Robolectric as a user would: each test starts an activity,
 * clicks, types or drags, then polls with waitFor until the screen shows the expected shops, texts
 * or toasts from the service. Tab containers host their screens as child activities, so tab()
 * idles the main looper and checks that the chosen child's window is the container's only child
 * before a test reads it. Network failure comes from offline(), whose returned proxy selector is
 * always set back as the default in a finally block. Coupon saves are counted from the
 * application's broadcast history, which grows across the whole test.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.ProxySelector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.MapView;
import com.dorraro.shoes.activity.CaredMerchantsActivity;
import com.dorraro.shoes.activity.CaredMerchantsListActivity;
import com.dorraro.shoes.activity.DiscountActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.MerchantDetailActivity;
import com.dorraro.shoes.activity.MerchantDiscountActivity;
import com.dorraro.shoes.activity.MerchantLocationActivity;
import com.dorraro.shoes.activity.MerchantRecommendActivity;
import com.dorraro.shoes.activity.MerchantRelatedActivity;
import com.dorraro.shoes.activity.NearbyMerchantsListActivity;
import com.dorraro.shoes.activity.OverItemT;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.SearchMerchantActivity;
import com.dorraro.shoes.activity.ShoesDetailActivity;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.service.LocationService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Followed, nearby and searched shops, one shop's tabs, and the coupon barcode. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShopTest extends AppTestCase {
	/**
	 * The test application, whose shadow records the services, activities and broadcasts the
	 * screens start.
	 */
	private Application app;

	@Before
	public void freshDevice() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test; the coupon test also calls newDevice part-way through to start
		// over.
		newDevice();
	}

	@Test
	public void shopsScreenOpensOnNearbyAndSwapsTabs() throws Exception {
		// The container opens on the nearby tab without any click, as the first assertions show.
		CaredMerchantsActivity shops = start(CaredMerchantsActivity.class, null);
		TextView followed = shops.findViewById(R.id.merchant_tab1);
		TextView nearby = shops.findViewById(R.id.merchant_tab2);
		TextView search = shops.findViewById(R.id.merchant_tab3);
		tab(shops, NearbyMerchantsListActivity.class);
		assertTab(nearby, R.drawable.merchant_d_select_t, true);
		assertTab(followed, R.drawable.merchant_tab_select_left, false);

		followed.performClick();
		final CaredMerchantsListActivity list = tab(shops, CaredMerchantsListActivity.class);
		// Switching tabs drops the nearby screen from the local activity manager rather than
		// keeping it alive behind the new tab.
		assertNull(shops.getLocalActivityManager().getActivity("NearbyMerchantsListActivity"));
		assertTab(followed, R.drawable.merchant_tab_nselect_left, true);
		assertTab(nearby, R.drawable.merchant_d_nselect_t, false);
		// Nothing has been followed in this test, so the empty-list message is expected; waitFor
		// is needed because the list loads asynchronously.
		waitFor(() -> "您还没有关注商户！".equals(shownText(list, R.id.nodata_attention)));

		search.performClick();
		tab(shops, SearchMerchantActivity.class);
		assertTab(search, R.drawable.merchant_tab_nselect_right, true);
		assertTab(followed, R.drawable.merchant_tab_select_left, false);
	}

	@Test
	public void nearbyShopsComeOnceLocatedAndPageOnPull() throws Exception {
		NearbyMerchantsListActivity nearby = tab(start(CaredMerchantsActivity.class, null), NearbyMerchantsListActivity.class);
		// Opening the nearby tab asks for the location service; Robolectric only records started
		// services, so the test builds the service from the recorded intent and runs one start
		// command itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.dorraro.shoes.service.LocationService", service.getAction());
		Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
		// A position is put on the device and then pushed to the location manager as a GPS fix;
		// the test waits until User reports a fix.
		deviceHasPosition(39.915, 116.404, "北京市", "北京市");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		waitFor(() -> new User(app).isLocationed());
		PullToRefreshListView ptr = nearby.findViewById(R.id.merchant_detail_listview);
		final ListView list = ptr.getRefreshableView();
		// The list is still hidden here even with a fix; the shops only arrive after another
		// second of main-looper time.
		assertEquals(View.GONE, ptr.getVisibility());

		idle(1000);
		waitFor(() -> shopCount(list) > 0);
		// The first page holds 20 shops; the pull below brings 4 more.
		assertEquals(20, shopCount(list));
		// Positions here are those of the list's top-level adapter; the two nearest shops come at
		// 1 and 2, 0.4 km before 0.5 km.
		View first = list.getAdapter().getView(1, null, list);
		assertTrue(texts(first).startsWith("0.4km\n安踏(王府井店)\n"));
		assertEquals(R.drawable.three_stars, imageRes(first, R.id.stars_bar));
		View second = list.getAdapter().getView(2, null, list);
		assertTrue(texts(second).startsWith("0.5km\n耐克(王府井店)\n"));
		assertEquals(R.drawable.four_stars, imageRes(second, R.id.stars_bar));

		pullFromEnd(ptr);
		waitFor(() -> shopCount(list) == 24);
		// 24 = 20 + 4: the second page was shorter than the first, so the pull mode ends up
		// DISABLED and no further page can be asked for.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		shadowOf(list).performItemClick(1);
		// A tapped row opens that shop on type 1, the detail tab.
		assertOpensShop("13");
	}

	@Test
	public void nearbyGivesUpAfterFivePollsWithoutAFix() throws Exception {
		NearbyMerchantsListActivity nearby = tab(start(CaredMerchantsActivity.class, null), NearbyMerchantsListActivity.class);
		// With no fix at all, the waiting dialog is still up after four seconds and gone after
		// five.
		idle(4000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A fix that comes after the screen gave up must not bring shops: five more seconds pass
		// and the list stays hidden.
		new User(app).setLocationed();
		idle(5000);
		// The sleep gives any request started off the main thread time to finish before the final
		// check.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(View.GONE, nearby.findViewById(R.id.merchant_detail_listview).getVisibility());
	}

	@Test
	public void searchShopsByWordsAndLoadMore() throws Exception {
		new User(app).setLatLon(39.915, 116.404);
		CaredMerchantsActivity shops = start(CaredMerchantsActivity.class, null);
		shops.findViewById(R.id.merchant_tab3).performClick();
		final SearchMerchantActivity search = tab(shops, SearchMerchantActivity.class);
		EditText words = search.findViewById(R.id.search_merchant_word);
		View go = search.findViewById(R.id.search_merchant_btn);
		final ListView list = search.findViewById(R.id.search_merchant_listview);

		// An empty word is refused with a toast.
		go.performClick();
		assertEquals("请输入搜索信息", lastToast());
		words.setText("溜冰场");
		go.performClick();
		waitFor(() -> "没有搜索到您提交的店铺~".equals(shownText(search, R.id.nodata_related)));

		words.setText("百丽");
		go.performClick();
		// The four-shop result must also be laid out before its adapter is captured below.
		waitFor(() -> shopCount(list) == 4 && !list.isLayoutRequested());
		// A new result is detected by a new adapter object rather than by count, since a repeated
		// search may bring the same number of shops.
		final Adapter fewShops = shops(list);
		words.setText("北京");
		go.performClick();
		waitFor(() -> shops(list) != fewShops);
		assertEquals(20, shopCount(list));
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("0.4km\n安踏(王府井店)\n"));
		// One footer, the load-more row; tapping it brings the last 4 shops and removes the
		// footer, 20 + 4 = 24.
		assertEquals(1, list.getFooterViewsCount());
		list.findViewById(R.id.getmore_textview).performClick();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(24, shopCount(list));
		final Adapter allShops = shops(list);
		// Searching again starts from the first page, so the load-more row shows again; a further
		// search still leaves exactly one footer rather than adding a second.
		go.performClick();
		waitFor(() -> shops(list) != allShops);
		assertEquals(View.VISIBLE, list.findViewById(R.id.getmore_textview).getVisibility());
		final Adapter again = shops(list);
		go.performClick();
		waitFor(() -> shops(list) != again);
		assertEquals(1, list.getFooterViewsCount());

		// Position 1 is the second row, the shop with id 1 that the detail test shows.
		shadowOf(list).performItemClick(1);
		assertOpensShop("1");
	}

	@Test
	public void shopDetailDialsFollowsAndUnfollows() throws Exception {
		MerchantDetailActivity detail = openDetail("1");
		assertEquals("耐克(王府井店)", shownText(detail, R.id.merchant_name_textview));
		assertEquals("耐克品牌直营店，主营跑步鞋、篮球鞋和运动服饰。", shownText(detail, R.id.merchant_abstruct));
		assertEquals(R.drawable.four_stars, imageRes(detail.getWindow().getDecorView(), R.id.stars_bar));
		ListView rows = detail.findViewById(R.id.merchant_intro_listview);
		// The intro rows read phone, hours and address; tapping the phone row (0) starts a dialler
		// intent with a tel: URI rather than a call.
		assertEquals("010-65011237\n9:30-22:00\n北京市东城区王府井大街41号\n", texts(rows));
		String comments = texts(detail.findViewById(R.id.comment_listview));
		assertTrue(comments, comments.startsWith("2013-06-15 11:40:03\n想要的码数断货了，只能网上买。\n商家回复:新货下周到"));
		assertTrue(comments, comments.contains("商家回复:谢谢您的支持，欢迎再来！"));
		shadowOf(rows).performItemClick(0);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65011237", dial.getDataString());

		// The follow button's text holds the state: it turns to the cancel text only after the
		// server confirms.
		final TextView follow = detail.findViewById(R.id.detail_fav_button);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("操作成功!", lastToast());

		// A freshly started shops container must list the followed shop, so the follow was stored
		// and not only shown.
		CaredMerchantsActivity shops = start(CaredMerchantsActivity.class, null);
		shops.findViewById(R.id.merchant_tab1).performClick();
		final ListView list = tab(shops, CaredMerchantsListActivity.class).findViewById(R.id.merchant_intro_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("耐克(王府井店)\n"));
		shadowOf(list).performItemClick(0);
		assertOpensShop("1");

		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()));
		// Offline, a follow attempt ends in the network toast and the button keeps its unfollowed
		// text; the previous default selector is restored in finally even when an assertion fails.
		ProxySelector online = offline();
		try {
			follow.performClick();
			waitFor(() -> "网络异常,请稍后再试".equals(lastToast()));
			assertEquals("关注", follow.getText().toString());
		} finally {
			ProxySelector.setDefault(online);
		}
	}

	@Test
	public void commentNeedsStarsAndWordsIsStoredOrRefused() throws Exception {
		MerchantDetailActivity detail = openDetail("9");
		// A second detail screen for the same shop, opened before commenting, still shows its
		// comment button and is used later to comment a second time.
		MerchantDetailActivity stale = openDetail("9");
		final View button = detail.findViewById(R.id.comment_button);
		// Zero stars is refused first, then words of only spaces, so stars are checked before
		// words and whitespace counts as no words; the dialog stays open after each refusal, so
		// send reuses it.
		AlertDialog dialog = comment(detail, 0, "");
		assertEquals("亲，给颗星吧~", lastToast());
		send(dialog, 4, "  ");
		assertEquals("亲，多少写两句吧~", lastToast());
		send(dialog, 4, "鞋码齐全，试穿方便。");
		assertFalse(dialog.isShowing());
		waitFor(() -> button.getVisibility() == View.GONE);
		assertEquals("操作成功!", lastToast());
		assertEquals("鞋码齐全，试穿方便。", texts(detail.findViewById(R.id.comment_listview)).split("\n")[1]);

		// Reopening proves the comment was stored: it is listed, the button stays hidden, and a
		// 4-star comment leaves the shop at four stars.
		MerchantDetailActivity again = openDetail("9");
		assertEquals("鞋码齐全，试穿方便。", texts(again.findViewById(R.id.comment_listview)).split("\n")[1]);
		assertEquals(View.GONE, again.findViewById(R.id.comment_button).getVisibility());
		assertEquals(R.drawable.four_stars, imageRes(again.getWindow().getDecorView(), R.id.stars_bar));

		// The stale screen's comment is refused by the server as a repeat and its button stays
		// visible; offline, the network toast comes and the latest dialog is closed.
		comment(stale, 2, "一般");
		waitFor(() -> "您已经评论过该商户了".equals(lastToast()));
		assertEquals(View.VISIBLE, stale.findViewById(R.id.comment_button).getVisibility());
		ProxySelector online = offline();
		try {
			comment(stale, 2, "一般");
			waitFor(() -> "网络异常,请稍后再试".equals(lastToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ProxySelector.setDefault(online);
		}
	}

	@Test
	public void detailLostToTheNetworkSaysSoAndStillTakesAComment() throws Exception {
		// The shop is opened while offline, so its details fail to load; the selector is restored
		// before commenting.
		ProxySelector online = offline();
		MerchantDetailActivity detail;
		try {
			detail = tab(openShop("10", 1), MerchantDetailActivity.class);
			waitFor(() -> "网络异常,请稍后再试".equals(lastToast()));
		} finally {
			ProxySelector.setDefault(online);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// shownText gives "" for hidden views too, so this passes whether the no-comment text is
		// hidden or blank.
		assertEquals("", shownText(detail, R.id.no_comment_text));
		final View button = detail.findViewById(R.id.comment_button);
		// Commenting still works on the half-loaded screen, and the new comment's words appear as
		// the list's second line.
		comment(detail, 5, "店员很热情。");
		waitFor(() -> button.getVisibility() == View.GONE);
		assertEquals("操作成功!", lastToast());
		assertEquals("店员很热情。", texts(detail.findViewById(R.id.comment_listview)).split("\n")[1]);
	}

	@Test
	public void goodsTabShowsTheShopsShoes() throws Exception {
		MerchantRelatedActivity shop = openShop("1", 1);
		shop.findViewById(R.id.merchant_recommend_tab).performClick();
		// The goods tab lives in the related-shop container, whose frame tab() looks up by a
		// different id.
		final AbsListView grid = tab(shop, MerchantRecommendActivity.class).findViewById(R.id.recommend_list_gridview);
		assertTab(shop.findViewById(R.id.merchant_recommend_tab), R.drawable.merchant_d_select_t, true);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
		View s01 = grid.getAdapter().getView(0, null, grid);
		assertEquals("耐克 AIR M\n￥ 479\n", texts(s01));
		// Only the first shoe carries the new-product mark.
		assertEquals(View.VISIBLE, s01.findViewById(R.id.new_paroduct).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.new_paroduct).getVisibility());
		// Tapping a shoe opens a popup window; its detail button starts the shoe page with the
		// shoe's key s01.
		shadowOf(grid).performItemClick(0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.nsim_detail_button).performClick();
		assertEquals("s01", next(shop, ShoesDetailActivity.class).getStringExtra("uukey"));

		// Shop 8 has no goods, so the empty message appears.
		MerchantRelatedActivity bare = openShop("8", 1);
		bare.findViewById(R.id.merchant_recommend_tab).performClick();
		final MerchantRecommendActivity none = tab(bare, MerchantRecommendActivity.class);
		waitFor(() -> "暂无推荐商品~".equals(shownText(none, R.id.nodata_related)));
	}

	@Test
	public void locationTabCentresTheShopAndItsMarkerNamesIt() throws Exception {
		MerchantRelatedActivity shop = openShop("1", 3);
		final MapView map = tab(shop, MerchantLocationActivity.class).findViewById(R.id.bmapView);
		assertTab(shop.findViewById(R.id.merchant_location_tab), R.drawable.merchant_d_select_t, true);
		// The map centres on the lat and lon extras from openShop, in millionths of a degree:
		// 39.9149 × 1,000,000 = 39914900 and 116.4109 × 1,000,000 = 116410900.
		assertEquals(39914900, map.getMapCenter().getLatitudeE6());
		assertEquals(116410900, map.getMapCenter().getLongitudeE6());
		assertEquals(15, map.getZoomLevel());
		assertEquals(1, map.getOverlays().size());
		OverItemT marker = (OverItemT) map.getOverlays().get(0);
		// The single marker projects to the exact centre pixel, so it stands on the shop's own
		// position.
		Point p = map.getProjection().toPixels(marker.getItem(0).getPoint(), null);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), p);
		// A tap 3 px above that point must bring a popup with the shop's name and address into the
		// map's visible text.
		tap(map, p.x, p.y - 3);
		waitFor(() -> texts(map).contains("耐克(王府井店)\n北京市东城区王府井大街41号"));
	}

	@Test
	public void couponsTabListsCouponsAndShowsOne() throws Exception {
		MerchantRelatedActivity shop = openShop("1", 1);
		shop.findViewById(R.id.merchant_discount_tab).performClick();
		final ListView list = tab(shop, MerchantDiscountActivity.class).findViewById(R.id.merchant_detail_listview);
		// The coupon tab uses a different selected background from the goods and location tabs.
		assertTab(shop.findViewById(R.id.merchant_discount_tab), R.drawable.merchant_d_select_s, true);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("跑步鞋满500减80\n有效期：2013-06-01至2013-08-31\n", texts(list.getAdapter().getView(0, null, list)));
		shadowOf(list).performItemClick(1);
		// The coupon card is read through the parent of its title, so title, rules and validity
		// come in that order.
		View card = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cupon_dintro_title);
		assertEquals("会员九折券\n出示本券全场正价商品九折。\n有效期：2013-06-15至2013-07-31\n", texts((View) card.getParent()));

		// Shop 3 has no coupons, so the empty message appears.
		MerchantRelatedActivity bare = openShop("3", 1);
		bare.findViewById(R.id.merchant_discount_tab).performClick();
		final MerchantDiscountActivity none = tab(bare, MerchantDiscountActivity.class);
		waitFor(() -> "暂无优惠券~".equals(shownText(none, R.id.nodata_related)));
	}

	@Test
	public void shopFromAPushGoesHomeOnBack() throws Exception {
		// With type 88 the back key goes home: the shop finishes on key down and starts home, and
		// the key up that follows starts nothing more.
		MerchantRelatedActivity shop = openShop("1", 88);
		tab(shop, MerchantDetailActivity.class);
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
		next(shop, HomeNewActivity.class);
		shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void couponAdvertDrawsABarcodeAndSavesIt() throws Exception {
		DiscountActivity discount = start(DiscountActivity.class, couponIntent());
		// A brand choice dialog comes first: the positive and neutral buttons are the two brands
		// and the negative one cancels.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("安 踏", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("李 宁", choice.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("取 消", choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each saved coupon picture is announced by a broadcast that saved() counts; the first
		// broadcast's data is the external storage root.
		waitFor(() -> saved() == 1);
		assertEquals("安踏50元优惠券", shownText(discount, R.id.title_descript));
		assertTrue(shownText(discount, R.id.description).startsWith("江苏省内安踏实体店"));
		waitFor(() -> "保存到相册成功~".equals(lastToast()));
		assertEquals("file://" + Environment.getExternalStorageDirectory(), shadowOf(app).getBroadcastIntents().get(0).getDataString());

		// The shown barcode's pixels are decoded; the code is a fixed prefix and one varying
		// digit, so any final digit is accepted.
		Bitmap code = ((BitmapDrawable) ((ImageView) discount.findViewById(R.id.discount)).getDrawable()).getBitmap();
		int w = code.getWidth();
		int h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		String read = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
		assertTrue(read, read.matches("AT201308000\\d"));
	}

	@Test
	public void couponCancelEnoughAndSoldOutGoHome() throws Exception {
		start(DiscountActivity.class, couponIntent());
		// Cancel on the choice dialog goes straight home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertGoesHome();

		// Three coupons are granted in a row; n is copied into a final local for the lambda. The
		// fourth ask is refused with the three-coupon message, whose button also leads home.
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			start(DiscountActivity.class, couponIntent());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> saved() == n);
		}
		assertEquals("亲，您已经领过三张啦，下次再来吧~", refusal(AlertDialog.BUTTON_POSITIVE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGoesHome();

		// After newDevice the other brand is asked for up to three times: a granted coupon gives
		// null and another try, and the loop ends at the first refusal, which must be the sold-out
		// message.
		newDevice();
		String soldOut = null;
		for (int i = 0; i < 3 && soldOut == null; i++) {
			soldOut = refusal(AlertDialog.BUTTON_NEUTRAL);
		}
		assertEquals("亲，优惠券太抢手，都被抢光啦，下次早点来哦~", soldOut);

		// Offline, the refusal is the network message; its positive button leads home too.
		ProxySelector online = offline();
		try {
			assertEquals("网络异常,请稍后再试", refusal(AlertDialog.BUTTON_POSITIVE));
		} finally {
			ProxySelector.setDefault(online);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGoesHome();
	}

	// ---- the user's steps ----

	private Intent couponIntent() {
		return new Intent(app, DiscountActivity.class).putExtra("url", "soxieke/phone/mch/barcode.jsp").putExtra("from", "home");
	}

	/** Asks for a coupon of the brand on the button; the alert's message if one came instead of a code. */
	private String refusal(int brand) throws Exception {
		// The broadcast history keeps growing through the test, so the count before asking is kept
		// for comparison.
		final int before = saved();
		start(DiscountActivity.class, couponIntent());
		final AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(brand).performClick();
		// Waits for either outcome: a new save, or a new alert replacing the choice dialog as the
		// latest one; if the choice dialog is still the latest, a code came and null is returned.
		waitFor(() -> saved() > before || ShadowAlertDialog.getLatestAlertDialog() != choice);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == choice ? null : shadowOf(alert).getMessage().toString();
	}

	/** Gallery saves announced so far. */
	private int saved() {
		// Counts ACTION_MEDIA_MOUNTED broadcasts, one per saved picture; the total covers the
		// whole test, not one screen.
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Checks, after one waitFor pass, that the application's next started activity is the home
	 * screen.
	 */
	private void assertGoesHome() throws Exception {
		waitFor(() -> true);
		next(app, HomeNewActivity.class);
	}

	/**
	 * type picks the starting tab: 1 opens the detail tab and 3 the location tab in these tests;
	 * lat and lon are where the map tab centres.
	 */
	private MerchantRelatedActivity openShop(String id, int type) {
		Intent intent = new Intent(app, MerchantRelatedActivity.class).putExtra("uuid", id).putExtra("type", type)
				.putExtra("lat", 39.9149).putExtra("lon", 116.4109);
		return start(MerchantRelatedActivity.class, intent);
	}

	/**
	 * Returns only once the shop's name is shown, that is, after the detail request has answered.
	 */
	private MerchantDetailActivity openDetail(String id) throws Exception {
		final MerchantDetailActivity detail = tab(openShop(id, 1), MerchantDetailActivity.class);
		waitFor(() -> shownText(detail, R.id.merchant_name_textview).length() > 0);
		return detail;
	}

	/**
	 * Returns the dialog so a caller can send again in it after a refusal.
	 */
	private AlertDialog comment(MerchantDetailActivity detail, int stars, String words) {
		detail.findViewById(R.id.comment_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		send(dialog, stars, words);
		return dialog;
	}

	/**
	 * Stars and words are set before send is pressed, since the click submits whatever the dialog
	 * holds.
	 */
	private static void send(AlertDialog dialog, int stars, String words) {
		((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
		((EditText) dialog.findViewById(R.id.comment_edit)).setText(words);
		dialog.findViewById(R.id.do_comment_button).performClick();
	}

	/**
	 * Shops opened from a list always land on type 1, the detail tab.
	 */
	private void assertOpensShop(String id) {
		Intent open = next(app, MerchantRelatedActivity.class);
		assertEquals(id, open.getStringExtra("uuid"));
		assertEquals(1, open.getIntExtra("type", 0));
	}

	/** The user scrolls to the last shop and drags the list further up. */
	private static void pullFromEnd(PullToRefreshListView ptr) throws Exception {
		ListView list = ptr.getRefreshableView();
		// Selecting the second-last row scrolls the list to its end, so the drag acts on the end
		// rather than the start.
		list.setSelection(list.getCount() - 2);
		idle(100);
		// A 600 px upward drag from 10 px above the bottom edge, then 30 rounds of idling and
		// sleeping so the release and the page request can both progress.
		drag(ptr, ptr.getWidth() / 2f, ptr.getHeight() - 10, ptr.getWidth() / 2f, ptr.getHeight() - 610);
		for (int i = 0; i < 30; i++) {
			idle(20);
			Thread.sleep(20);
		}
	}

	// ---- what the screens show ----

	/** The tab screen of that class is running and its window is the container's one child. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(ActivityGroup host, Class<T> type) {
		// Idles first so a click's pending tab switch has happened; the child is found under the
		// class's simple name.
		shadowOf(Looper.getMainLooper()).idle();
		Activity child = host.getLocalActivityManager().getActivity(type.getSimpleName());
		// The two containers put their tab screens in frames of different ids.
		ViewGroup box = host.findViewById(host instanceof CaredMerchantsActivity ? R.id.merchant_detail : R.id.merchant_related_detail);
		// Exactly one child: the previous tab's window must have been removed, not stacked under
		// the new one.
		assertEquals(1, box.getChildCount());
		assertSame(child.getWindow().getDecorView(), box.getChildAt(0));
		return (T) child;
	}

	private static String shownText(Activity a, int id) {
		TextView v = a.findViewById(id);
		// Hidden text reads as empty, so waiting for a message also waits for it to become
		// visible.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static void assertTab(View tab, int background, boolean selected) {
		// Compares the resource the background was made from and the text colour: selected tabs
		// use merchant_text, others black.
		assertEquals(background, shadowOf(tab.getBackground()).getCreatedFromResId());
		int colour = tab.getResources().getColor(selected ? R.color.merchant_text : R.color.black);
		assertEquals(colour, ((TextView) tab).getCurrentTextColor());
	}

	/** The list's own adapter, under the wrapper that a header or footer puts round it. */
	private static Adapter shops(AbsListView list) {
		Adapter adapter = list.getAdapter();
		// Tests compare this inner adapter by identity to detect a fresh result.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int shopCount(AbsListView list) {
		// 0 before any adapter is set, so polls can start before the first load.
		return shops(list) == null ? 0 : shops(list).getCount();
	}
}
