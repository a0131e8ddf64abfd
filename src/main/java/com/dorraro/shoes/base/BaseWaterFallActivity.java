/*
 * Lays out items in three columns inside a pull-to-refresh scroll view, and frees or reloads their
 * bitmaps as they move far from or back toward the visible area. Subclasses supply the scroll view
 * and container and load data in getWallFall on each refresh; every image handed to onLoadComplete
 * becomes an item in the shortest column. Per-column arrays track the running height, the last
 * child index and a window of children, topIndex to bottomIndex, whose bitmaps are held, while
 * pin_mark keeps each child's bottom edge. On each scroll position dealRecycle compares those
 * edges with the offset, and removeAll empties the columns and rebuilds them through init.
 */
package com.dorraro.shoes.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.SoxiekeWebActivity;
import com.dorraro.shoes.bean.TrendItem;
import com.dorraro.shoes.utils.AsyncImageLoader;
import com.dorraro.shoes.utils.ScreenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FlowView;
import net.tsz.afinal.ImageUtil;

public abstract class BaseWaterFallActivity extends Activity implements FinalBitmap.ImageLoadCompleteListener {
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Refresh mode applied in onCreate and restored by enabled(true); setModel changes what those
	 * calls apply.
	 */
	private PullToRefreshBase.Mode model = PullToRefreshBase.Mode.PULL_FROM_END; 
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	/**
	 * Every per-column array and the column width are sized from this in init.
	 */
	private int column_count = 3;// 列数
	private int item_width;
	private int currentLoadCount = 0;
	private FinalBitmap finalBitmap;

	/**
	 * Per column, the index of the first child whose bitmap is still held; children above it have
	 * been recycled.
	 */
	private int[] topIndex;
	/**
	 * Per column, the index of the last child added; -1 marks an empty column.
	 */
	private int[] lineIndex;
	/**
	 * Per column, the index of the last child whose bitmap is held; each new child moves it to
	 * lineIndex.
	 */
	private int[] bottomIndex;
	
	 /**
	  * Picks the column for the next item, and is corrected when a real image replaces its
	  * placeholder.
	  */
	 private int[] column_height;//每列的高度累计

	 /**
	  * Per column, maps a child index to that child's bottom y within the column; children 300 and
	  * 200 tall give {0=300, 1=500}.
	  */
	 private HashMap<Integer, Integer>[] pin_mark = null;

	 private boolean doRecycle = true;
	 private float last_y = 0;
	 private int last_scroll_y = 0;
	 /**
	  * True while the scroll position grows, that is while the list moves toward later items.
	  */
	 private boolean isUp = true;
	 /**
	  * Measured height of the scroll view, read on each scroll; every recycle threshold is a
	  * multiple of it.
	  */
	 private int scroll_height;
	 
	 private View aboveView;
	 
	 private ScrollView mScrollView;

	 /**
	  * Created with the activity, so posted work runs on that thread; a message with what of 1
	  * scrolls back to the top.
	  */
	 private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mScrollView.scrollTo(0, 0);
				}
				super.handleMessage(msg);
			}
		};
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (mPullRefreshScrollView == null) {
        	mPullRefreshScrollView = getPullRefreshScrollView();
        }
        
        if (waterfall_container == null) {
        	waterfall_container = getLinearLayout();
        }
        
        // init needs waterfall_container to be set, because it adds the column layouts to it.
        init();
        mPullRefreshScrollView.setMode(model);
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getWallFall();
			}
		});
        
        mPullRefreshScrollView.setScrollViewHelper(new PullToRefreshScrollView.ScrollViewHelper() {
			
			@Override
			public void getScrollY(int scroll_y) {
				isUp = scroll_y > last_scroll_y;
				last_scroll_y = scroll_y;
		    	 //处理回收
		    	 if (doRecycle) {
		    		 dealRecycle(scroll_y);
		    	}		
			}
		});
        
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int type = event.getAction();
				switch (type) {
				case MotionEvent.ACTION_DOWN:
					// A first guess of the direction from this press and the last lift; each
					// scroll position then sets it. Returning false leaves scrolling to the ScrollView.
					if (event.getY() - last_y > 0) {
						isUp = true;
					} else {
						isUp = false;
					}

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					last_y = event.getY();
					break;
				default:
					break;
				}
				return false;
			}

		});
        
    }

    public abstract PullToRefreshScrollView getPullRefreshScrollView();
    public abstract LinearLayout getLinearLayout();
    public abstract void getWallFall();
    
    protected void removeAll() {
    	for (int k = 0; k < column_count; k++) {
		    LinearLayout columnLayout = this.waterfall_items.get(k);	
		    // Runs once per child; each recyclePic call frees the child at bottomIndex and moves
		    // bottomIndex up by one, stopping at 0.
		    for (int m = 0; m <= lineIndex[k]; m++) {
				recyclePic(k, columnLayout);
			}
		    columnLayout.removeAllViews();
    	}
    	waterfall_container.removeAllViews();
    	finalBitmap.getmImageCache().clearMemoryCache();
    	// init then makes a new FinalBitmap and new empty columns with every index reset.
    	finalBitmap = null;
    	System.gc();
    	init();
    }
    
    private void recyclePic(int k, LinearLayout columnLayout) {
		 int m = bottomIndex[k];
		 
		 View recycle_view = columnLayout.getChildAt(m);
			FlowView k_pic = (FlowView)recycle_view.findViewById(R.id.news_pic);
			k_pic.recycle();
			if (bottomIndex[k] > 0) {
				bottomIndex[k] --;
			}
	}

	/**
	 * Acts only once scrolled past three view heights going down the list, or past two going back
	 * up; with an 800 px view, scroll_y 2500 moving down runs upDeal.
	 */
	private void dealRecycle(int scroll_y){
    	scroll_height = mScrollView.getMeasuredHeight();
	    	 if (isUp) {// up
	    		 if( scroll_y > 3*scroll_height)	{
	    			 upDeal(scroll_y);
	    		 }
	    		
	    	 }else {// down
	    		 
	    		 if( scroll_y > 2*scroll_height)	{
	    			 downDeal(scroll_y);
	    		 }
	    	}
    }

	/**
	 * Moves each column's window by at most one child per callback. The child after bottomIndex is
	 * reloaded when its bottom is within four view heights below scroll_y, and the topIndex child
	 * is recycled when its bottom is at least three view heights above it. With a view of 800 and
	 * scroll_y 3000 the limits are 6200 and 600.
	 */
	private void upDeal(int scroll_y){
    	  for (int k = 0; k < column_count; k++) {
			    LinearLayout columnLayout = this.waterfall_items.get(k);	
						
					    //新出现
			    int height = pin_mark[k].get(Math.min(bottomIndex[k] + 1, lineIndex[k]));
					   if( height <= 4 * scroll_height + scroll_y ){
						   View recycle_view = columnLayout.getChildAt(Math.min(bottomIndex[k] + 1, lineIndex[k]));
						   FlowView k_pic = (FlowView)recycle_view.findViewById(R.id.news_pic);
						   // Only a recycled picture with a known URL is fetched again.
						   if (k_pic.isBmRecycle() && !TextUtils.isEmpty(k_pic.get_url())) {
							   finalBitmap.reload(k_pic.get_url(), k_pic);
						   }
						   bottomIndex[k] = Math.min(bottomIndex[k] + 1, lineIndex[k]);
					   }
			    
			    //回收上面
					   if (pin_mark[k].get(topIndex[k]) != null){
						   if (pin_mark[k].get(topIndex[k]) <= (scroll_y - 3 * scroll_height)) {
							   int recycle_index = topIndex[k];
							   topIndex[k] = topIndex[k] + 1;
							   View recycle_view = columnLayout.getChildAt(recycle_index);
							   FlowView k_pic = (FlowView)recycle_view.findViewById(R.id.news_pic);
							   k_pic.recycle();
						   }
					   }
    	  }
    }
    /**
     * Mirrors upDeal for moving back up. The bottomIndex child is recycled when its bottom is at
     * least three view heights below scroll_y, and the child before topIndex is reloaded when its
     * bottom is no more than three heights above it. With a view of 800 and scroll_y 2000 the
     * limits are 4400 and -400.
     */
    private void downDeal(int scroll_y){
   	  for (int k = 0; k < column_count; k++) {
			    LinearLayout columnLayout = this.waterfall_items.get(k);			    
			    //回收新出现的
			    if (pin_mark[k].get(bottomIndex[k]) >= 3 * scroll_height + scroll_y) {
			    	View recycle_view = columnLayout.getChildAt(bottomIndex[k]);
			    	FlowView k_pic = (FlowView)recycle_view.findViewById(R.id.news_pic);
			    	k_pic.recycle();
			    	// bottomIndex does not drop below 0 here.
			    	if (bottomIndex[k] > 0) {
			    		bottomIndex[k] --;
			    	}
			    }	

			    //重载上面回收的
			    if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= (scroll_y - 3 * scroll_height)) {
			    	int m = Math.max(topIndex[k] - 1, 0);
					   View recycle_view = columnLayout.getChildAt(m);
					   FlowView k_pic = (FlowView)recycle_view.findViewById(R.id.news_pic);
					   if (k_pic.isBmRecycle() && !TextUtils.isEmpty(k_pic.get_url())) {
						   finalBitmap.reload(k_pic.get_url(), k_pic);
					   }
					   // topIndex does not drop below 0, so at the top the first child is checked
					   // again on later callbacks.
					   topIndex[k] = Math.max(topIndex[k] - 1, 0);
			   }   
   	  }
    }

	/**
	 * Posts the mode change through mHandler, so it can be called from any thread.
	 */
	public void enabled(final boolean enabled) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (enabled) {
					// 开启
					mPullRefreshScrollView.setMode(model);
				} else {
					mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				}

			}
		});

	}

	/**
	 * Sets the column width to a third of the screen and resets every index: lineIndex and
	 * bottomIndex of -1 mark empty columns, and topIndex starts at the first child. Each call
	 * creates a new FinalBitmap with this activity as its load listener and adds new column
	 * layouts to the container.
	 */
	private void init(){
		item_width = ScreenHelper.getWidth(this) / column_count;
		finalBitmap = new FinalBitmap(this).init();
		finalBitmap.setCompleteListener(this);
	
		this.column_height = new int[column_count];
		this.pin_mark = new HashMap[column_count];
		this.lineIndex = new int[column_count];
		this.bottomIndex = new int[column_count];
		this.topIndex = new int[column_count];
		currentLoadCount = 0;
		for (int i = 0; i < column_count; i++) {
			this.lineIndex[i] = -1;
			this.bottomIndex[i] = -1;
			this.topIndex[i] = 0;
			this.pin_mark[i] = new HashMap<Integer, Integer>();
		}
		
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(2, 0, 2, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(params);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
	}
	
	/**
	 * Adds one item per call. The item is sized from the given bitmap or the loading drawable,
	 * measured, and appended to the shortest column, which records its bottom in pin_mark. When
	 * imageLoader is given, its callback later swaps in the real image and corrects the heights.
	 */
	@Override
	public synchronized void onLoadComplete(Bitmap bitmap,  final TrendItem _info, final AsyncImageLoader imageLoader) {	
		currentLoadCount++;
		final View convertView = LayoutInflater.from(this).inflate(R.layout.waterfall_item, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(layoutParams);
		
		final FlowView picv = (FlowView) convertView
				.findViewById(R.id.news_pic);

		picv.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseWaterFallActivity.this, SoxiekeWebActivity.class);
			    intent.putExtra("url", _info.getRedirect_url());
			    intent.putExtra("from", "trend");
			    startActivity(intent);
			}
		});
		
		
			if (imageLoader != null){
				imageLoader.loadDrawable(_info.getImage_url(), new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							// Scales to the column width while keeping the aspect ratio: a 400x600
							// image in a 360 px column is 600*360/400 = 540 high.
							int scaledHeight = imageDrawable.getHeight() * item_width/ imageDrawable.getWidth();
							LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
									item_width, scaledHeight);
							picv.setLayoutParams(layout_params);
							picv.setImageBitmap(imageDrawable);
							getFinalBitmap().getmImageCache().addBitmapToCache(_info.getImage_url(), imageDrawable);
							
							int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec( item_width, View.MeasureSpec.EXACTLY);
							// A height spec of 0 is UNSPECIFIED, so the item measures at its full
							// natural height for the exact column width.
							convertView.measure(widthMeasureSpec, 0);
							int h = convertView.getMeasuredHeight();
							int k = picv.getColumnIndex();	
							// Swaps the placeholder height for the real one, in the column's total and
							// in the bottoms of this child and of every child added below it since.
							column_height[k] -= picv.getAddedHeight();
							column_height[k] += h;
							// If the item is not in that column, indexOfChild gives -1 and the
							// loop is skipped. A placeholder of 300 and a real height of 500 add
							// 200 to this child's bottom and to every one below it.
							for (int i = waterfall_items.get(k).indexOfChild(convertView); i >= 0 && i <= lineIndex[k]; i++) {
								pin_mark[k].put(i, pin_mark[k].get(i) + h - picv.getAddedHeight());
							}
						}
					}
				});
			}			
		
		if (bitmap == null) {
			// Without a bitmap the loading drawable is used, and its height is what this call
			// records.
			bitmap = ImageUtil.loadFromResourceOpt(BaseWaterFallActivity.this, R.drawable.image_loading, getResources());
		}
		
		// Multiplying before dividing keeps integer precision in the scaled height.
		int scaledHeight = bitmap.getHeight() * item_width / bitmap.getWidth();
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(item_width, scaledHeight);
		
		picv.setLayoutParams(layout_params);
		picv.setImageBitmap(bitmap);
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(item_width, View.MeasureSpec.EXACTLY);
		convertView.measure(widthMeasureSpec, 0);
		int h = convertView.getMeasuredHeight();
		
		// Ties go to the lowest index, so from all zeros the first three items go to columns 0, 1
		// and 2, given nonzero heights.
		int k = GetMinValue(this.column_height);
		picv.setColumnIndex(k);
		// The column and the placeholder height stay on the view, so the image callback can
		// correct column_height and pin_mark.
		picv.setAddedHeight(h);
		// lineIndex moves first so that the pin_mark key matches the index addView gives this
		// child.
		this.lineIndex[k] = this.lineIndex[k] + 1;
		bottomIndex[k] = this.lineIndex[k];
		this.column_height[k] += h;
		this.pin_mark[k].put(this.lineIndex[k], this.column_height[k]);
		waterfall_items.get(k).addView(convertView);
		picv.set_url(_info.getImage_url());
		picv.setClickUrl(_info.getRedirect_url());
        // Ends the pull-to-refresh indicator after each item.
        refreshComplete();
	}

	/**
	 * Returns the first index of the smallest value; {500, 300, 300} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int minIndex = 0;
		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i] < array[minIndex]) {
				minIndex = i;
			}
		}
		return minIndex;
	}
    
    protected void refreshComplete(){
    	mPullRefreshScrollView.onRefreshComplete();
    }
    
	public void setModel(PullToRefreshBase.Mode model) {
		this.model = model;
	}
    
    protected FinalBitmap getFinalBitmap() {
		return finalBitmap;
	}

	protected int getCurrentLoadCount() {
		return currentLoadCount;
	}

	protected void setCurrentLoadCount(int currentLoadCount) {
		this.currentLoadCount = currentLoadCount;
	}
    
}
