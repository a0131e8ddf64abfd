/*
 * Keeps its own list of TrendCategory objects, filled through addItem, and shows each by name in
 * trend_menu_item rows. The row's text view is stored directly as the view tag.
 */
package com.dorraro.shoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.TrendCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The trend wall's categories, by name, in the order they were added.
 */
public class TrendMenuAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<TrendCategory> categories = new ArrayList<TrendCategory>();

	public TrendMenuAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only appends; the caller must call notifyDataSetChanged for an attached list to show the new
	 * row.
	 */
	public void addItem(TrendCategory category) {
		categories.add(category);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trend_menu_item, parent, false);
			name = (TextView) convertView.findViewById(R.id.trend_menu_item_text);
			// The tag is the TextView itself rather than a holder, since the row shows only one
			// field.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(categories.get(position).getName());
		return convertView;
	}
}
