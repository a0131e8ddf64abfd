// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a small replacement that keeps a menu
// view behind a content view; showMenu slides the content aside (by three quarters of the width) to
// uncover the menu, showContent slides it back; a tap on the content's uncovered edge closes the menu.
// A static menu stays open.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private View menu;
	private View content;
	private int mode = LEFT;
	private boolean isStatic = false;
	private boolean menuShowing = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		addView(menu, 0);
		applyOffset();
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(content);
		applyOffset();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			// The library's SlidingMenu also takes LEFT_RIGHT, a menu on each side; this one
			// throws for it.
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		requestLayout();
	}

	public void setStatic(boolean b) {
		isStatic = b;
		if (b) {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		applyOffset();
	}

	public void showContent() {
		if (isStatic) {
			return;
		}
		menuShowing = false;
		applyOffset();
	}

	private int menuWidth(int width) {
		// Fixed at three quarters of the width; the library sets the menu's width through its
		// behind offset or width.
		return width * 3 / 4;
	}

	private void applyOffset() {
		if (menu != null) {
			menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		}
		if (content != null) {
			int offset = menuShowing ? menuWidth(getWidth()) : 0;
			// The content jumps aside; the library's menu slides open animated and can be dragged
			// open.
			content.setTranslationX(mode == LEFT ? offset : -offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(w), MeasureSpec.EXACTLY), hSpec);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		if (menu != null) {
			int mw = menu.getMeasuredWidth();
			int x = mode == LEFT ? 0 : w - mw;
			menu.layout(x, 0, x + mw, h);
		}
		if (content != null) {
			content.layout(0, 0, w, h);
		}
		applyOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && !isStatic && content != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& onContent(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing || isStatic || content == null || !onContent(ev.getX())) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	private boolean onContent(float x) {
		float left = content.getLeft() + content.getTranslationX();
		return x >= left && x < left + content.getWidth();
	}
}
