/*
 * Shows a list of Cupon objects in cupon_item rows. Each row's two text views are kept in a
 * ViewHolder on the view tag, so recycled rows skip the lookups.
 */
package com.dorraro.shoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.Cupon;

import java.util.List;

/**
 * A shop's coupons, one row each: the name and the validity.
 */
public class CuponAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<Cupon> list;

	class ViewHolder {
		TextView name;
		TextView time;
	}

	public CuponAdapter(Context context, List<Cupon> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView are called only for positions below this
		// count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cupon_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cupon_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.cupon_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cupon cupon = list.get(position);
		holder.name.setText(cupon.getName());
		// The start and end strings are shown as given, joined by fixed text; no date parsing
		// happens here.
		holder.time.setText("有效期：" + cupon.getStart_time() + "至"
				+ cupon.getEnd_time());
		return convertView;
	}
}
