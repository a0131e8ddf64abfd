/*
 * Backs an expandable list where group positions index fatherList, and each group's children are
 * the list childMap holds under that group's title. Group rows keep a GroupHolder in the view tag;
 * child rows look their text view up on every call. Ids are plain positions and are reported as
 * not stable.
 */
package com.dorraro.shoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;

import java.util.List;
import java.util.Map;

/**
 * Top categories as groups (with their icon, the sport shoe icon when the title has none) and
 * their styles as children, looked up in childMap by the group's title.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final List<String> fatherList;
	/**
	 * Keyed by the exact title strings in fatherList; a title with no entry has no children.
	 */
	private final Map<String, List<String>> childMap;
	/**
	 * Values are drawable resource ids, keyed by the same titles.
	 */
	private final Map<String, Integer> iconResourceMap;

	class GroupHolder {
		ImageView icon;
		TextView title;
	}

	public CategoryExpandableAdapter(Context context, List<String> fatherList,
			Map<String, List<String>> childMap,
			Map<String, Integer> iconResourceMap) {
		this.mInflater = LayoutInflater.from(context);
		this.fatherList = fatherList;
		this.childMap = childMap;
		this.iconResourceMap = iconResourceMap;
	}

	/**
	 * Shared lookup for counts, items and views; it returns null when childMap holds no list for
	 * the title.
	 */
	private List<String> children(int groupPosition) {
		return childMap.get(fatherList.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return fatherList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> list = children(groupPosition);
		// A missing list reports zero children, so the list has no child rows to ask for in that
		// group.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_expandable_group,
					parent, false);
			holder = new GroupHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.category_expandable_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.category_expandable_title);
			convertView.setTag(holder);
		} else {
			// A recycled group row holds the GroupHolder set when it was inflated above.
			holder = (GroupHolder) convertView.getTag();
		}
		String title = fatherList.get(groupPosition);
		Integer icon = iconResourceMap.get(title);
		// Unboxing a null Integer would throw, hence the explicit check before using the fallback
		// drawable.
		holder.icon.setImageResource(icon != null ? icon
				: R.drawable.list_sport_shoes);
		holder.title.setText(title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_expandable_child,
					parent, false);
		}
		TextView title = (TextView) convertView
				.findViewById(R.id.category_expandable_child_title);
		title.setText(children(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
