/*
 * Supplies ImageViews for a Gallery from a list of string arrays whose first element is an image
 * path appended to a fixed host. Each index's view is cached in viewMap only once its image
 * callback has run, and later calls return that view instead of loading again. The type string
 * picks the layout: "detail" requests a resized variant of the path and a fixed 220x150 cell. Any
 * other type fills the gallery cell.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ImageAdapter extends BaseAdapter {

	private final AsyncImageLoader imageLoader;

	private final Context mContext;
	
	private final String type;

	/**
	 * Rebuilt on every getView call, before the cache check, and used only for the load started in
	 * that same call.
	 */
	private String url;

	private final ArrayList<String[]> aiMap;

	private final Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public ImageAdapter(Context context, ArrayList<String[]> adImageMap, String type) {
		mContext = context;
		aiMap = adImageMap;
		this.type = type;
		imageLoader = new AsyncImageLoader(mContext);
	}

	public int getCount() {

		return aiMap.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the array, so callers needing the path must read it
		// from the list they passed in.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view = viewMap.get(index);
		final ImageView imageView = new ImageView(mContext);
		if(type.equals("detail")){
			url = "http://img.shop.example/" + aiMap.get(index)[0].replaceFirst("default_size", "200_150");
		}else{
			url = "http://img.shop.example/" + aiMap.get(index)[0];
		}
		if (view != null)
			return view;
		imageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						imageView.setBackgroundColor(Color.WHITE);
						if(imageDrawable == null){
							imageView.setBackgroundResource(R.drawable.ad_shoe_water_mark);
						}else {
							imageView.setImageBitmap(imageDrawable);
						}
						// Caching happens here, so an index whose load has not finished yet gets a
						// new ImageView and a new load on each call.
						viewMap.put(index, imageView);
					}
				});
		if(type.equals("detail")){
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new Gallery.LayoutParams(220, 150));
		}else{
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		}

		// Placeholder background shown behind the image; a null bitmap in the callback leaves this
		// same drawable in place.
		imageView.setBackgroundResource(R.drawable.ad_shoe_water_mark);

		return imageView;
	}

	
}
