/*
 * Feeds a list view from a flat list of tree nodes. It picks a row layout by each node's level and
 * writes the node title into that layout's title view. Level 0 rows also show a brand icon looked
 * up by title in the supplied map, with a default sports-shoe drawable when the title has no
 * entry. A fresh row is inflated on every call, so recycled views are never reused.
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
import com.dorraro.shoes.bean.MultiTreeNode;

import java.util.ArrayList;
import java.util.Map;

public class CategoryTreeViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<MultiTreeNode> treeNodes;
	private Context context;
	/**
	 * <品牌的名称,品牌的图标ID>
	 */
	private Map<String, Integer> iconResourceMap;

	public CategoryTreeViewAdapter(Context context,
			ArrayList<MultiTreeNode> treeNodes,
			Map<String, Integer> iconResourceMap) {
		this.treeNodes = treeNodes;
		this.context = context;
		this.iconResourceMap = iconResourceMap;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return treeNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return treeNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiTreeNode multiTreeNode = treeNodes.get(position);

		// Levels 0, 1 and 2 each inflate their own layout, and each of those layouts must contain
		// category_title_name, because the title is set after the switch for every row.
		switch (multiTreeNode.getLevel()) {
		case 0:
			convertView = mInflater.inflate(R.layout.category_item, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.category_image);
			int resourecdid = 0;
			// Checking containsKey before get keeps a title with no entry from unboxing a null
			// Integer into resourecdid.
			if (iconResourceMap.containsKey(multiTreeNode.getTitle())) {
				resourecdid = iconResourceMap.get(multiTreeNode.getTitle());
			} else {
				resourecdid = R.drawable.list_sport_shoes;
			}

			imageView.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
			imageView.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), resourecdid));
			break;
		case 1:
			convertView = mInflater.inflate(R.layout.category_detail_item, null);
			break;
		case 2:
			convertView = mInflater.inflate(R.layout.category_son_item, null);
			break;
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.category_title_name);
		textView.setText(multiTreeNode.getTitle());
		return convertView;
	}
}
