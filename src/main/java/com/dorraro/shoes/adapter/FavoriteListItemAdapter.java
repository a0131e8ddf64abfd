/*
 * Builds rows for the favourites list, each showing a shoe's title, price range and first image,
 * plus a delete button that removes the favourite on the server. Each row is built once per
 * position and cached in viewMap, so later calls return the same view and ignore convertView.
 * While building a row it records the shoe id and uukey under the position as a string key, which
 * callers read through the two getters.
 */
package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.UserLogin;
import com.dorraro.shoes.bean.ShoesBean;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.AsyncImageLoader;
import com.dorraro.shoes.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FavoriteListItemAdapter extends ArrayAdapter<ShoesBean> {

	private final HashMap<String, String> idUukeyMap;
	private final HashMap<String, String> idDescriptionMap;
	private final Context contex;
	private final AsyncImageLoader imageLoader;
	/**
	 * Row cache keyed by list position; no entry is ever removed here, so a position keeps its
	 * first row even if the list behind it changes.
	 */
	private final Map<Integer, View> viewMap;
	private final String imageUrlBase = "http://img.shoeapp.example/";
	private final List<ShoesBean> shoeLists;

	public FavoriteListItemAdapter(Activity activity, List<ShoesBean> newsList) {
		super(activity, 0, newsList);
		this.idUukeyMap = new HashMap<String, String>();
		this.idDescriptionMap = new HashMap<String, String>();
		this.viewMap = new HashMap<Integer, View>();
		this.contex = activity.getApplicationContext();
		this.imageLoader = new AsyncImageLoader(contex);
		this.shoeLists = newsList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.favorite_list_row, null);

			// Get image detail
			ShoesBean newsBean = getItem(position);

			Button button = (Button) rowView.findViewById(R.id.del_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a login the login screen opens instead, and FLAG_ACTIVITY_NEW_TASK
					// is needed because contex is the application context, not an activity.
					if (!new User(contex).isLogin()) {
						Intent itemp = new Intent();
						itemp.setClass(contex, UserLogin.class);
						itemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						contex.startActivity(itemp);
						Toast.makeText(contex, "请先登录", Toast.LENGTH_SHORT).show();
					} else {
						HashMap<String, String> toDealMap = new HashMap<String, String>();
						toDealMap.put("user_id", new User(contex).getUserId());
						toDealMap.put("shoes_id", shoeLists.get(position).getId());
						Bundle bundles = HttpUtil.GetParserBundle(toDealMap,
								contex);
						try {
							String resp;
							// The request runs inside the click handler, and its reply decides
							// what happens next. A reply containing "true" hides the cached row.
							// Any other reply is split on "|", so a reply "a|b" shows b as a
							// toast. An exception is only printed.
							resp = HttpUtil
									.httpContent(
											"http://inapi.shoeapp.example//shop/phone/delcollect.jsp",
											bundles, contex);
							if (resp.contains("true")) {
								Toast.makeText(contex, "删除成功", Toast.LENGTH_SHORT)
										.show();
								// Only the view is hidden; the shoe stays in shoeLists and in the
								// adapter, so getCount does not change.
								viewMap.get(position).setVisibility(View.GONE);
							} else {
								String[] strs = resp.split("\\|");

								if (strs.length > 1) {
									Toast.makeText(contex, strs[1],
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// Set brand name required
			TextView TextBrand = (TextView) rowView.findViewById(R.id.title);
			TextBrand.setText(newsBean.getTitle());

			// Set price required
			TextView TextPrice = (TextView) rowView.findViewById(R.id.price);
			TextPrice.setText("￥:" + newsBean.getMin_price() + " - ￥:"
					+ newsBean.getMax_price());

			// 记录ID与UUkey的关系
			idDescriptionMap.put(Integer.toString(position), newsBean.getId());
			idUukeyMap.put(Integer.toString(position), newsBean.getUukey());

			// Set image required then async download image from a url
			final ImageView imageView = (ImageView) rowView
					.findViewById(R.id.image);

			// getAll_img must hold at least one entry, since index 0 is read.
			imageLoader.loadDrawable(imageUrlBase + newsBean.getAll_img()[0],
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							imageView.setImageBitmap(bitmap);
						}
					});
			viewMap.put(position, rowView);
		}
		return rowView;

	}

	public HashMap<String, String> getIdDescriptionMap() {
		return idDescriptionMap;
	}

	public HashMap<String, String> getIdUukeyMap() {
		return idUukeyMap;
	}
}
