/*
 * A three-tab merchant screen that embeds a child activity's window into the container for the
 * selected tab: followed shops, nearby shops or shop search. Tab 2 (nearby) is shown first,
 * through a post that runs after onCreate returns. Each tab click clears the container and
 * destroys the two list activities. It then starts the chosen child through LocalActivityManager
 * and restyles the three tab labels so that only the selected one is highlighted.
 */
package com.dorraro.shoes.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraro.shoes.base.OptionsMenuNoHomeActivity;

/**
 * 
 * 关注商户界面
 *
 */
public class CaredMerchantsActivity extends OptionsMenuNoHomeActivity {
	
	private LocalActivityManager localActivityManager;
	private LinearLayout container;
	private TextView tabTextView1;
	private TextView tabTextView2;
	private TextView tabTextView3;
	
	/**
	 * Used only to defer the initial tab setup until after onCreate.
	 */
	private Handler handler = new Handler();
	public static final int MESSAGE_LBS_START = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cared_merchant_activity);
		super.onCreate(savedInstanceState);
		localActivityManager = getLocalActivityManager();
		container = (LinearLayout)findViewById(R.id.merchant_detail);
		tabTextView1 = (TextView)findViewById(R.id.merchant_tab1);
		tabTextView2 = (TextView)findViewById(R.id.merchant_tab2);
		tabTextView3 = (TextView)findViewById(R.id.merchant_tab3);
		setOnClickListener();
		
		// Runs on the main thread after onCreate finishes, so the first child activity is started
		// only once this activity has been created.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Nearby is the default tab: middle drawable selected, outer ones unselected,
				// highlight text color on tab 2 only.
				setInitialView(2);
				tabTextView2.setBackgroundResource(R.drawable.merchant_d_select_t);
				tabTextView1.setBackgroundResource(R.drawable.merchant_tab_select_left);
				tabTextView3.setBackgroundResource(R.drawable.merchant_tab_select_right);
				tabTextView2.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.merchant_text));
				tabTextView1.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				tabTextView3.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				setText();
			}
		});
	}
	
	/** 销毁两个固定absolutActivity */
	private void destroy_2(){
		localActivityManager.destroyActivity("CaredMerchantsListActivity", true);
		localActivityManager.destroyActivity("NearbyMerchantsListActivity", true);
	}
	
	/** 设置点击事件 */
	private void setOnClickListener(){		
		
		// Each tab listener does the same three steps: swap the embedded activity, set the
		// selected drawable and highlight color on its own tab, and reset the other two to
		// unselected and black.
		tabTextView1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setInitialView(1);
				tabTextView1.setBackgroundResource(R.drawable.merchant_tab_nselect_left);
				tabTextView2.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				tabTextView3.setBackgroundResource(R.drawable.merchant_tab_select_right);
				tabTextView1.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.merchant_text));
				tabTextView2.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				tabTextView3.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				setText();
			}
		});
		
		tabTextView2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setInitialView(2);
				tabTextView2.setBackgroundResource(R.drawable.merchant_d_select_t);
				tabTextView3.setBackgroundResource(R.drawable.merchant_tab_select_right);
				tabTextView1.setBackgroundResource(R.drawable.merchant_tab_select_left);
				tabTextView2.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.merchant_text));
				tabTextView1.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				tabTextView3.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				setText();
			}
		});
		
		tabTextView3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setInitialView(3);
				tabTextView2.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				tabTextView3.setBackgroundResource(R.drawable.merchant_tab_nselect_right);
				tabTextView1.setBackgroundResource(R.drawable.merchant_tab_select_left);
				tabTextView3.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.merchant_text));
				tabTextView1.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				tabTextView2.setTextColor(CaredMerchantsActivity.this.getResources().getColor(R.color.black));
				setText();
			}
		});
	}
	
	
	/**
	 * 1显示关注商户<br>
	 * 2显示附近商户<br>
	 * 3显示搜索界面
	 * @param i
	 */
	private void setInitialView(int i){
		container.removeAllViews();
		destroy_2();
		Intent intent = new Intent();
		if (i == 1) {
			intent.setClass(this, CaredMerchantsListActivity.class);
			container.addView(localActivityManager.startActivity("CaredMerchantsListActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}else if (i == 2) {
			intent.setClass(this, NearbyMerchantsListActivity.class);
			container.addView(localActivityManager.startActivity("NearbyMerchantsListActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}else {
			intent.setClass(this, SearchMerchantActivity.class);
			container.addView(localActivityManager.startActivity("SearchMerchantActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
		
	}
	
	/**
	 * 装载文本
	 */
	private void setText(){
		// Rewrites all three labels after every tab change.
		tabTextView1.setText("关注店铺");
		tabTextView2.setText("附近店铺");
		tabTextView3.setText("搜索店铺");
	}


}
