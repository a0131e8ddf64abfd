/*
 * Lists Shop entries as rows with a logo, a name, a shortened notice, an optional distance and a
 * star image based on the average rating. Rows are inflated from resourceId, built once per
 * position and cached in viewMap. The view passed in by the list is therefore ignored, and later
 * data changes do not show for positions already built. showMile decides whether the distance view
 * is filled, so the layout must contain that view whenever it is true.
 */
package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.Shop;
import com.dorraro.shoes.utils.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MerchantListItemAdapter extends BaseAdapter {

	private final List<Shop> list;

	private Context context;

	private final LayoutInflater mInflater;
	
	private int resourceId;

	private final AsyncImageLoader imageLoader;

	private boolean showMile = false;
	
	private final HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	public MerchantListItemAdapter(Context context, List<Shop> list,
			boolean showMile, int resourceId) {
		this.list = list;
		this.showMile = showMile;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = new AsyncImageLoader(context);
		this.resourceId = resourceId;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int i) {
		return this.list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = mInflater.inflate(resourceId,
					null);
			final ImageView image = (ImageView) rowView
					.findViewById(R.id.merchant_image);
			TextView name = (TextView) rowView.findViewById(R.id.merchant_name);
			TextView abstruct = (TextView) rowView
					.findViewById(R.id.merchant_abstruct);
			ImageView stars = (ImageView) rowView.findViewById(R.id.stars_bar);

			name.setText(list.get(position).getName());
			// The literal text "null" is treated as missing, like null or empty.
			if (list.get(position).getNotice() == null
					|| list.get(position).getNotice().equals("")
					|| list.get(position).getNotice().equals("null")) {
				abstruct.setText("");
			} else {
				// Notices longer than 10 characters are cut to their first 10, with no ellipsis
				// added.
				if (list.get(position).getNotice().length() > 10)
					abstruct.setText(list.get(position).getNotice().substring(
							0, 10));
				else
					abstruct.setText(list.get(position).getNotice());

			}

			if (showMile) {
				TextView distance = (TextView) rowView
						.findViewById(R.id.merchant_distance);
				String dis = String.valueOf(list.get(position).getDistance());
				// Keeps everything up to one character after the first dot, so "3.14159" becomes
				// "3.1" and is shown as "3.1km".
				String result = dis.substring(0, (dis.indexOf(".") + 2));
				distance.setText(result + "km");
			}

			// The average rating is total / num with integer division; for example, 14 / 3 = 4.
			// With no ratings, num stays 0.
			int num = 0;
			if(list.get(position).getNum()!=0)
				num = list.get(position).getTotal() / list.get(position).getNum();
			int resourece;
			switch (num) {
			case 1:
				resourece = R.drawable.one_star;
				break;
			case 2:
				resourece = R.drawable.two_stars;
				break;
			case 3:
				resourece = R.drawable.three_stars;
				break;
			case 4:
				resourece = R.drawable.four_stars;
				break;
			case 5:
				resourece = R.drawable.five_stars;
				break;
			// Zero or any average outside 1 to 5 falls back to the one-star image.
			default:
				resourece = R.drawable.one_star;
				break;
			}
			stars.setImageResource(resourece);
			// A logo that is missing or equal to "null" gets the default drawable instead of a
			// download.
			if (list.get(position).getLogo() != null
					&& !list.get(position).getLogo().equals("null")) {
				imageLoader.loadDrawable(
						"http://img.shop.example/"
								+ list.get(position).getLogo(),
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								// A failed load leaves the image view as the layout set it.
								if (imageDrawable != null)
									image.setImageBitmap(imageDrawable);
							}
						});
			} else {
				image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.merchant_sxk_bg));
			}

			viewMap.put(position, rowView);
		}
		
		
		return rowView;
	}

}
