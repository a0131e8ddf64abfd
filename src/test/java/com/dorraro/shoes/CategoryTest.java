/*
 * Drives three ways of browsing by category and checks the searches they start: a flat list that
 * opens sub-rows right under a clicked row, an expandable list that keeps one group open, and the
 * brand list. Each screen is reached from the home grid through home, or started directly, and its
 * rows and icons are read through adapter views built fresh. A leaf click's intent is captured,
 * and the result screen is started from it so its grid can be checked against the stub server's
 * answer.
 */
package com.dorraro.shoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.dorraro.shoes.activity.BrandNewActivity;
import com.dorraro.shoes.activity.CategoryActivity;
import com.dorraro.shoes.activity.CategoryNewActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.ShowSearchListActivity;

/** The category tree, the expandable category list and the brand list. */
public class CategoryTest extends AppTestCase {

	@Test
	public void categoryTreeExpandsFoldsAndSearchesLeaves() throws Exception {
		// home checks that cell 3 shows this name before clicking it; follow then builds the
		// screen from the intent that click started.
		CategoryNewActivity tree = follow(home(3, "分类浏览"), CategoryNewActivity.class);
		final ListView list = (ListView) tree.findViewById(R.id.category_list_view);
		// The adapter may arrive only after queued work has run, so the test polls for it.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("男鞋|女鞋|童鞋|运动鞋|户外鞋", rows(list));
		assertEquals(R.drawable.list_men_shoes, icon(list, 0));
		assertEquals(R.drawable.list_children_shoes, icon(list, 2));

		// Opening head 0 inserts its seven sub-rows at positions 1 to 7, which pushes 女鞋 from 1 to
		// 8.
		list.performItemClick(null, 0, 0);
		assertEquals("男鞋|休闲鞋|正装鞋|运动鞋|户外鞋|靴子|凉鞋|拖鞋|女鞋|童鞋|运动鞋|户外鞋", rows(list));
		// Opening 女鞋 at 8 folds 男鞋 again: only one head is open at a time, and 女鞋's sub-rows now
		// fill positions 2 to 7.
		list.performItemClick(null, 8, 8);
		assertEquals("男鞋|女鞋|单鞋|休闲鞋|运动鞋|凉鞋|拖鞋|靴子|童鞋|运动鞋|户外鞋", rows(list));
		// Sub-row 2 (单鞋) has children of its own, inserted at 3 and 4, so the list grows from 11
		// to 13 rows.
		list.performItemClick(null, 2, 2);
		assertEquals("男鞋|女鞋|单鞋|高跟鞋|平跟鞋|休闲鞋|运动鞋|凉鞋|拖鞋|靴子|童鞋|运动鞋|户外鞋", rows(list));
		// In the 13-row list, 休闲鞋 is at 5; opening it folds 单鞋's children, so 休闲鞋 moves to 3 and
		// its child lands at 4.
		list.performItemClick(null, 5, 5);
		assertEquals("男鞋|女鞋|单鞋|休闲鞋|帆布鞋|运动鞋|凉鞋|拖鞋|靴子|童鞋|运动鞋|户外鞋", rows(list));
		// Clicking the open 休闲鞋 at 3 folds it, giving back the 11 rows.
		list.performItemClick(null, 3, 3);
		assertEquals("男鞋|女鞋|单鞋|休闲鞋|运动鞋|凉鞋|拖鞋|靴子|童鞋|运动鞋|户外鞋", rows(list));

		list.performItemClick(null, 2, 2);
		// After 单鞋 is reopened, row 3 is its leaf 高跟鞋: a leaf starts a search instead of changing
		// rows, and style joins the parent's and the leaf's names.
		list.performItemClick(null, 3, 3);
		Intent high = next(tree, ShowSearchListActivity.class);
		assertEquals("category", high.getStringExtra("listshowtype"));
		assertEquals("女", high.getStringExtra("type"));
		assertEquals("单鞋高跟鞋", high.getStringExtra("style"));
		// A null old adapter makes loaded wait for the first adapter the result screen sets.
		assertEquals("百丽 女士尖头细|￥599 - ￥ 699\n天美意 女士粗跟|￥459", cells(loaded(start(ShowSearchListActivity.class, high), null)));
		// With 单鞋 open, row 7 is 凉鞋, a direct leaf of 女鞋, so style holds only its own name.
		list.performItemClick(null, 7, 7);
		Intent sandals = next(tree, ShowSearchListActivity.class);
		assertEquals("女", sandals.getStringExtra("type"));
		assertEquals("凉鞋", sandals.getStringExtra("style"));

		// Clicking the open head 女鞋 folds everything back to the five heads.
		list.performItemClick(null, 1, 1);
		assertEquals("男鞋|女鞋|童鞋|运动鞋|户外鞋", rows(list));
		list.performItemClick(null, 3, 3);
		// Head 3 (运动鞋) has no gender, and its leaf at 4 sends type as the four-letter string
		// "null", not a missing extra.
		list.performItemClick(null, 4, 4);
		Intent running = next(tree, ShowSearchListActivity.class);
		assertEquals("null", running.getStringExtra("type"));
		assertEquals("跑步鞋", running.getStringExtra("style"));
		// Only the number of result cells is checked here: six lines.
		assertEquals(6, cells(loaded(start(ShowSearchListActivity.class, running), null)).split("\n").length);
	}

	@Test
	public void expandableCategoriesOpenOneGroupAndSearchAChild() throws Exception {
		CategoryActivity categories = start(CategoryActivity.class, null);
		final ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.category_list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Group views are built straight from the adapter, so group 2's title and icon are checked
		// without expanding it.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(2, false, null, list);
		assertEquals("童鞋", ((TextView) group.findViewById(R.id.category_expandable_title)).getText().toString());
		assertEquals(R.drawable.list_children_shoes, imageRes(group, R.id.category_expandable_icon));

		// While every group is closed, flat position 0 is group 0.
		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		// Group 0's open children push group 1 further down, so its flat position is computed
		// rather than assumed to be 1.
		int women = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		list.performItemClick(null, women, 1);
		// Opening group 1 collapses group 0: only one group stays expanded.
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));

		int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		list.performItemClick(null, child, 0);
		Intent single = next(categories, ShowSearchListActivity.class);
		assertEquals("category", single.getStringExtra("listshowtype"));
		assertEquals("女", single.getStringExtra("type"));
		assertEquals("单鞋", single.getStringExtra("style"));

		// Clicking the open group 1 again closes it.
		list.performItemClick(null, women, 1);
		assertFalse(list.isGroupExpanded(1));
	}

	@Test
	public void brandListSearchesTheBrand() throws Exception {
		BrandNewActivity brands = follow(home(6, "品牌大全"), BrandNewActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.brand_list);
		// The list shows one row per entry of R.array.brands.
		String[] names = brands.getResources().getStringArray(R.array.brands);
		assertEquals(names.length, list.getAdapter().getCount());
		assertEquals("阿迪达斯", text(list.getAdapter().getView(0, null, list)));
		assertEquals("李宁", text(list.getAdapter().getView(14, null, list)));
		// A brand click searches in mode "text", not "category".
		list.performItemClick(null, 14, 14);
		ShowSearchListActivity result = follow(brands, ShowSearchListActivity.class);
		assertEquals("text", result.getIntent().getStringExtra("listshowtype"));
		assertEquals("李宁 男子轻便跑|￥259 - ￥ 299\n李宁 女子跑步鞋|￥229 - ￥ 269", cells(loaded(result, null)));
	}

	/** The home screen with its navigation cell at the given position (showing the given name) tapped. */
	private static Activity home(int cell, String name) throws Exception {
		HomeNewActivity home = start(HomeNewActivity.class, null);
		GridView grid = (GridView) home.findViewById(R.id.home_navigation_gridview);
		// texts ends every line with a newline, hence the trim; checking the name guards against
		// the cell index drifting.
		assertEquals(name, text(grid.getAdapter().getView(cell, null, grid)).trim());
		grid.performItemClick(null, cell, cell);
		return home;
	}

	private static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Rows are joined by '|', e.g. "男鞋|女鞋", using each row's title view.
			sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.category_title_name)).getText());
		}
		return sb.toString();
	}

	private static int icon(ListView list, int row) {
		ImageView image = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.category_image);
		// The icon must be a BitmapDrawable; here the bitmap's shadow records the resource id,
		// while imageRes reads the drawable's shadow.
		return shadowOf(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static String text(View v) {
		return texts(v).trim();
	}
}
