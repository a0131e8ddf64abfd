/*
 * Plain holder for a node of a flattened tree. Nodes link upward through the parent id, and level
 * gives the depth, from 0 to 2.
 */
package com.dorraro.shoes.bean;

import android.graphics.drawable.Drawable;

/**
 * A node of the category tree: level 0 a top category, 1 a style, 2 a sub-style.
 * parent is the parent's id ("ROOT" for the top level); type is the top category's title.
 */
public class MultiTreeNode {
	private String id;
	private String parent;
	private String title;
	private int level;
	/**
	 * A flag set from outside; nothing in this class changes it.
	 */
	private boolean expanded;
	/**
	 * mhasChild and mhasParent are set by whoever builds the tree; they are not derived from
	 * parent or level here.
	 */
	private boolean mhasChild;
	private boolean mhasParent;
	private Drawable icon;
	/**
	 * Carried on every node, so any node can name its top category without walking up the parent
	 * ids.
	 */
	private String type;
	private String parentStyle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public void setMhasParent(boolean mhasParent) {
		this.mhasParent = mhasParent;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentStyle() {
		return parentStyle;
	}

	public void setParentStyle(String parentStyle) {
		this.parentStyle = parentStyle;
	}
}
