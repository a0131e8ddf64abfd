/*
 * Supplies the home page gallery. getView folds any position into an index of urlMapList, and
 * getImageView returns the ImageView for that index, building a new one whose image loads
 * asynchronously from the first string of the entry. urlMapList must not be empty, since the
 * modulo by its size throws on zero.
 */
package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endless gallery of ImageViews, cached one per URL index; a cached view that is shown already is
 * replaced by a new one.
 */
@SuppressLint("UseSparseArrays")
public class HomeImageAdapter extends BaseAdapter {
	private Context context = null;

	private List<String[]> urlMapList = null;

	private AsyncImageLoader loader = null;

	private final Map<Integer, ImageView> viewMap = new HashMap<Integer, ImageView>();

	public HomeImageAdapter(Context context, List<String[]> urlMapList) {
		this.context = context;
		this.urlMapList = urlMapList;
		loader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// 设定一个很大的数字，达到可以无限循环的目的
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself rather than a URL entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int pos = position % urlMapList.size();
		return getImageView(pos);
	}

	public ImageView getImageView(int position) {
		ImageView exisitView = viewMap.get(position);
		// A cached view that still has a parent is on screen, so a second copy is built and
		// replaces it in the cache. With 3 URLs, positions 1 and 4 both map to index 1 and may
		// need separate views at the same time.
		if (exisitView == null || exisitView.getParent() != null) {
			final ImageView imageView = new ImageView(context);
			String url = "http://img.shoeapp.example/" + urlMapList.get(position)[0];
			loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// When the callback runs after setup, the white background replaces the
					// watermark background set below.
					imageView.setBackgroundColor(Color.WHITE);
					imageView.setImageBitmap(bitmap);
				}
			});
			viewMap.put(position, imageView);
			// 设置Gallery组件的内容显示比例
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 设置Gallery组件的布局
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			// gallery-item背景图
			imageView.setBackgroundResource(R.drawable.ad_shoe_water_mark);

			exisitView = imageView;
		}

		return exisitView;
	}
}
