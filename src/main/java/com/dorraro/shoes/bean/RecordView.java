/*
 * Pairs a View with an int tag, both set by the constructor and replaceable through setters.
 */
package com.dorraro.shoes.bean;

import android.view.View;

/**
 * 视图记录类
 * 
 */
public class RecordView {
	private View view;//视图
	private int tag;//标志
	
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	/**
	 * 初始化
	 * @param view
	 * @param tag
	 */
	public RecordView(View view, int tag) {
		this.view = view;
		this.tag = tag;
	}
	
	
}
