/*
 * Feeds a GridView with navigation tiles, each showing a background image and a caption from a
 * NavigationBean. The constructor stores the grid's width and height and derives horizontal
 * padding from the width. It then styles the grid itself through init, so the adapter must be
 * built with the same GridView it serves. getView sizes every tile from the grid height, assuming
 * three rows, and keeps the artwork's aspect ratio.
 */
package com.dorraro.shoes.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.NavigationBean;

import java.util.ArrayList;

public class HomeNavigationAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<NavigationBean> navigationBean = new ArrayList<NavigationBean>();

	private GridView navigationGridView;

	/**
	 * Static, so all instances share it, and each constructor overwrites it with its own width /
	 * 16; for example, 480 px gives 30 px.
	 */
	private static int horizontalSpacing = 40; // 水平间隔

	private int gridViewWidth;

	private int gridViewHeight;

	private static final int verticalSpacing = 10; // 垂直间隔

	/**
	 * This and nativeHeight are the tile artwork's size; only their ratio is used, to derive tile
	 * width from tile height.
	 */
	private int nativeWidth = 99;

	private int nativeHeight = 128;

	public HomeNavigationAdapter(Context context,
			ArrayList<NavigationBean> navigationBean, int width, int height,
			GridView navigationGridView) {
		super();
		this.context = context;
		this.navigationBean = navigationBean;
		this.gridViewHeight = height;
		this.gridViewWidth = width;
		this.navigationGridView = navigationGridView;
		horizontalSpacing = width / 16;
		// Runs last because the padding it sets reads the horizontalSpacing computed just above.
		this.init();
	}

	private void init() {
		this.navigationGridView.setVerticalSpacing(verticalSpacing);// 设置垂直间隔限制
		this.navigationGridView.setGravity(android.view.Gravity.CENTER);// 居中
		this.navigationGridView.setPadding(horizontalSpacing, 10,
				horizontalSpacing, 0);
	}

	@Override
	public int getCount() {
		return navigationBean.size();
	}

	@Override
	public Object getItem(int i) {
		return navigationBean.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Takes 30 px off and splits the rest over three rows: a 330 px grid gives (330 - 30) / 3
		// = 100, and a width of 99 * 100 / 128 = 77 after integer division.
		int height = ((gridViewHeight - 30) / 3);// 每项高度
		int w = nativeWidth * (height) / nativeHeight; // 宽度按原图宽高比计算
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater layoutInflater = ((Activity) this.context)
					.getLayoutInflater();
			viewHolder = new ViewHolder();
			viewHolder.view = layoutInflater.inflate(
					R.layout.home_navigation_item, null);
			viewHolder.textView = (TextView) viewHolder.view
					.findViewById(R.id.navigation_item_text);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			// Size is applied only when a view is first inflated; recycled views keep the size
			// they were given then.
			layoutParams.height = height;
			layoutParams.width = w;
			viewHolder.view.setLayoutParams(layoutParams);

			view = viewHolder.view;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.view.setBackgroundResource(navigationBean.get(i).getImgId());
		viewHolder.textView.setText(navigationBean.get(i).getText());

		return view;
	}

	private class ViewHolder {
		View view;
		TextView textView;
	}
}
