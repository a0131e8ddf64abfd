/*
 * Adapts two lists taken from ShowSearchListActivity once, at construction: groupArray for
 * headers, and childArray, indexed the same way, for each group's rows. Both row kinds are plain
 * text views, inflated once and reused without a holder.
 */
package com.dorraro.shoes.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.ShowSearchListActivity;

import java.util.List;

/**
 * The search list's filters: each facet of the last reply's "sorts" (its key) as a group, its
 * values as children. Reads the activity's group and child lists as they are now.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final List<String> groupArray;
	/**
	 * Needs an entry for every position of groupArray; getChildrenCount indexes it directly, and a
	 * shorter list throws.
	 */
	private final List<List<String>> childArray;

	public ExpandableAdapter(ShowSearchListActivity activity) {
		this.mInflater = LayoutInflater.from(activity);
		this.groupArray = activity.getGroupArray();
		this.childArray = activity.getChildArray();
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No null check here, so each group needs a list, even an empty one.
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_group_item,
					parent, false);
		}
		TextView text = (TextView) convertView
				.findViewById(R.id.expandable_group_text);
		// The text view is found on each call rather than cached in a tag.
		text.setText(groupArray.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_child_item,
					parent, false);
		}
		TextView text = (TextView) convertView
				.findViewById(R.id.expandable_child_text);
		// Child text uses the same groupPosition index into childArray, so the two lists must stay
		// in step.
		text.setText(childArray.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
