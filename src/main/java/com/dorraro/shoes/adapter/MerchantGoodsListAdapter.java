/*
 * Shows MerchantGoodsBean items as rows with a description, a price, a new-product badge and an
 * asynchronously loaded image. Each position's row is built once and kept in viewMap, and the
 * recycled view passed in is never used. While building a row, the adapter records the item's
 * description and uukey under the position as a string. The two maps returned by the getters
 * therefore hold only rows that have been displayed.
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
import com.dorraro.shoes.bean.MerchantGoodsBean;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MerchantGoodsListAdapter extends ArrayAdapter<MerchantGoodsBean> {

	private final AsyncImageLoader imageLoader;

	private final HashMap<String, String> idUukeyMap = new HashMap<String, String>();

	private final HashMap<String, String> idDescriptionMap = new HashMap<String, String>();

	private final Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public MerchantGoodsListAdapter(Activity activity,
			List<MerchantGoodsBean> newsList) {
		super(activity, 0, newsList);
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Because rows are cached by position, changes to an item after its row is built never
		// reach the screen.
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.show_search_list_gridview_item, null);

			MerchantGoodsBean newsBean = getItem(position);

			TextView TextArtno = (TextView) rowView.findViewById(R.id.artno);
			TextArtno.setText(newsBean.getItemdescription());
			TextView TextPrice = (TextView) rowView.findViewById(R.id.price);
			TextPrice.setText(newsBean.getPrice());
			ImageView newProduct = (ImageView) rowView
					.findViewById(R.id.new_paroduct);
			// The badge is only ever made visible here; its hidden state comes from the layout.
			if (newsBean.isNewProduction()) {
				newProduct.setVisibility(View.VISIBLE);
			}

			idDescriptionMap.put(Integer.toString(position),
					newsBean.getItemdescription());
			idUukeyMap.put(Integer.toString(position), newsBean.getUukey());

			final ImageView imageView = (ImageView) rowView
					.findViewById(R.id.image);
			
			imageLoader.loadDrawable(newsBean.getImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// Sets whatever bitmap arrives, including null.
							imageView.setImageBitmap(imageDrawable);
						}
					});

			viewMap.put(position, rowView);

		}

		return rowView;
	}

	/**
	 * 获取商品描述
	 */
	public HashMap<String, String> getIdDescriptionMap() {
		return idDescriptionMap;
	}

	/**
	 * 获取商品UUkey
	 */
	public HashMap<String, String> getIdUukeyMap() {
		return idUukeyMap;
	}

}
