package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endless gallery. Views are cached by URL index, not by position; a cached view that is shown
 * already is replaced by a new one.
 */
@SuppressLint("UseSparseArrays")
public class GalleryAdapter extends BaseAdapter {
	private Context context = null;

	private List<String[]> urlList = null;

	private AsyncImageLoader loader = null;

	private final Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public GalleryAdapter(Context context, List<String[]> list) {
		this.context = context;
		this.urlList = list;
		loader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		// 设定一个很大的数字，达到可以无限循环的目的
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// urlList must not be empty, since the modulo by its size throws otherwise. Position 10
		// with 4 URLs gives index 2, and positions with the same index share one view while it is not shown.
		int index = position % urlList.size();
		View view = viewMap.get(index);
		if (view == null || view.getParent() != null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.home_gallery_item, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.home_img);
			// Only the first element of each String[] is used as the image path.
			String url = "http://img.shoeapp.example/" + urlList.get(index)[0];
			loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					imageView.setImageBitmap(bitmap);
				}
			});
			viewMap.put(index, view);
		}
		
		return view;
	}
}
