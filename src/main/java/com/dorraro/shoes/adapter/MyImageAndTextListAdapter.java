/*
 * Shows ImagesBean items as rows with a description, a price and an asynchronously loaded image,
 * using the same grid item layout as the merchant goods adapter but without the new-product badge.
 * Each position's row is built once and reused from viewMap, ignoring the recycled view. When a
 * row is first built, its description and uukey are stored under the position as a string. The
 * getters therefore return data only for rows already shown.
 */
package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.ImagesBean;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyImageAndTextListAdapter extends ArrayAdapter<ImagesBean> {

	private final AsyncImageLoader imageLoader;

	private final HashMap<String, String> idUukeyMap = new HashMap<String, String>();

	private final HashMap<String, String> idDescriptionMap = new HashMap<String, String>();

	private final Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public MyImageAndTextListAdapter(Activity activity,
			List<ImagesBean> newsList) {
		super(activity, 0, newsList);
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cached rows do not pick up later edits to the list or its items.
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.show_search_list_gridview_item, null);

			ImagesBean newsBean = getItem(position);

			TextView TextArtno = (TextView) rowView.findViewById(R.id.artno);
			TextArtno.setText(newsBean.getItemdescription());
			TextView TextPrice = (TextView) rowView.findViewById(R.id.price);
			TextPrice.setText(newsBean.getPrice());

			idDescriptionMap.put(Integer.toString(position),
					newsBean.getItemdescription());
			idUukeyMap.put(Integer.toString(position), newsBean.getUukey());

			final ImageView imageView = (ImageView) rowView
					.findViewById(R.id.image);
			imageLoader.loadDrawable(newsBean.getImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// The bitmap is applied even when it is null, which clears the image.
							imageView.setImageBitmap(imageDrawable);
						}
					});

			viewMap.put(position, rowView);
		}

		return rowView;
	}

	/**
	 * Returns the live map, which keeps growing as new positions are displayed.
	 */
	public HashMap<String, String> getIdDescriptionMap() {
		return idDescriptionMap;
	}

	public HashMap<String, String> getIdUukeyMap() {
		return idUukeyMap;
	}

}
