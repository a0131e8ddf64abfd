/*
 * Fills a list with rows that pair a caption from listItems with a bitmap decoded from the
 * resource at the same index of itemPicId, so itemPicId must be at least as long as listItems. The
 * layout named by inflateId must contain the category_image and category_name views.
 */
package com.dorraro.shoes.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;

public class ImageTextAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private Context context;
	private ViewHolder holder;
	private String[] listItems;
	private int[] itemPicId;
	private int inflateId;

	public ImageTextAdapter(Context context, String[] listItems,
			int[] itemPicId, int inflateId) {
		this.mInflater = LayoutInflater.from(context);
		this.listItems = listItems;
		this.itemPicId = itemPicId;
		this.context = context;
		this.inflateId = inflateId;
	}

	public int getCount() {
		return listItems.length;
	}

	public Object getItem(int i) {
		return listItems[i];
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(inflateId, null);
		}
		// A fresh holder is built and its views are looked up on every call, even for a recycled
		// row; the tag is written here but never read.
		holder = new ViewHolder();
		holder.list_item_image = (ImageView) convertView
				.findViewById(R.id.category_image);
		holder.list_item_name = (TextView) convertView
				.findViewById(R.id.category_name);

		String result = listItems[position];
		// Null or empty captions get the placeholder text instead of a blank row.
		if (result == null || "".equals(result))
			result = "暂无";
		holder.list_item_name.setText(result);
		holder.list_item_image.setImageBitmap(BitmapFactory.decodeResource(
				context.getResources(), itemPicId[position]));
		convertView.setTag(holder);
		return convertView;

	}

}
