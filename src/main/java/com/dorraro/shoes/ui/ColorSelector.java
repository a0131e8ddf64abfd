/*
 * Bare View subclass with no drawing, measuring or touch code; its (Context, AttributeSet)
 * constructor lets layout XML inflate it.
 */
package com.dorraro.shoes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pen colour row's type. DoodleActivity only declares a field of it that stays null, so no row
 * is ever made and it needs nothing beyond being a View.
 */
public class ColorSelector extends View {
	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
