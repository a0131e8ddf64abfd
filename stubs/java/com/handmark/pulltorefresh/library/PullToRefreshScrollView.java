// Stands in for the PullToRefresh library's (com.github.chrisbanes.pulltorefresh 2.1.1) own
// PullToRefreshScrollView, which the build leaves out: the app calls setScrollViewHelper, which that
// one lacks. A PullToRefreshBase over a ScrollView that reports each scroll position to its helper.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	/** Told the inner ScrollView's vertical position after each scroll. */
	public interface ScrollViewHelper {
		void getScrollY(int scroll_y);
	}

	private ScrollViewHelper scrollViewHelper;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewHelper(ScrollViewHelper helper) {
		scrollViewHelper = helper;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ReportingScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		return child != null && scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}

	private class ReportingScrollView extends ScrollView {
		ReportingScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (scrollViewHelper != null) {
				scrollViewHelper.getScrollY(t);
			}
		}
	}
}
