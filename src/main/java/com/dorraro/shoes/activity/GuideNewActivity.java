/*
 * Shows PAGES in a ViewPager, each page a plain TextView coloured by the same index in COLORS,
 * with the enter button visible only on the last page. Pressing it records first use in User and
 * starts InterAttentionActivity or HomeNewActivity. It then finishes, so back does not return to
 * the guide.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorraro.shoes.bean.User;

/**
 * First-use guide: a few pages; the button on the last one marks first use done and goes on to
 * the tips while they are wanted, else home.
 */
public class GuideNewActivity extends Activity {

	/**
	 * Each entry is one page, with a newline between heading and line. COLORS needs at least as
	 * many entries, since instantiateItem indexes both with the same position.
	 */
	private static final String[] PAGES = { "拍照找鞋\n拍下喜欢的鞋子，找到同款",
			"涂鸦找鞋\n画出鞋子的样子，搜索相似的款式", "附近商家\n看看身边哪家店有你想要的鞋" };
	private static final int[] COLORS = { Color.rgb(0x33, 0x66, 0x99), Color.rgb(0x66, 0x99, 0x33),
			Color.rgb(0x99, 0x33, 0x66) };

	private Button enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_new_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		enterButton = (Button) findViewById(R.id.guide_enter);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// right test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideNewActivity.this);
				page.setText(PAGES[position]);
				page.setTextSize(22);
				page.setTextColor(Color.WHITE);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(COLORS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages only position 2 shows the button; INVISIBLE keeps its space so
				// the layout does not shift.
				enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		// onPageSelected does not fire for the starting page, so the initial state is set here; a
		// one-page guide shows the button at once.
		enterButton.setVisibility(PAGES.length == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	private void enter() {
		User user = new User(this);
		user.setUerFirstUse("true");
		Class<? extends Activity> next = user.shown() ? InterAttentionActivity.class : HomeNewActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
