/*
 * Hosts four shop tabs: info, goods, location and coupons. Each tab runs as an embedded child
 * activity whose window is placed in the container through LocalActivityManager. onCreate reads
 * uuid, lat, lon and type from the extras, turns type 88 into tab 1 plus a back-goes-home flag,
 * wires the tab listeners and posts the first tab load to the handler. Every tab switch calls
 * setInitialView, which clears the container, destroys all four child ids and starts the chosen
 * one with fresh extras. The listener then restyles the four labels and resets their texts with
 * setText.
 */
package com.dorraro.shoes.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraro.shoes.base.OptionsMenuNoHomeActivity;
import com.dorraro.shoes.bean.NotificationSession;

public class MerchantRelatedActivity extends OptionsMenuNoHomeActivity{
	private LinearLayout container;
	private LocalActivityManager localActivityManager;
	private String uuid;
	private Bundle bundle;
	/**
	 * Boxed doubles filled from getDouble, which yields 0.0 when an extra is missing; they are
	 * unboxed again when passed to the child tabs.
	 */
	private Double lat;
	private Double lon;

	private TextView recommendTextView;
	private TextView merchantIntroTextView;
	private TextView merchantLocTextView;
	private TextView merchantDiscountTextView;
	/**
	 * Tab number used by setInitialView: 1 info, 2 goods, 3 location, 4 coupons. Any other value
	 * leaves the container empty.
	 */
	private int type;
	
	/**
	 * Set only when the screen was opened with type 88; dispatchKeyEvent reads it.
	 */
	private boolean doHome = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_related_activity);
		
		NotificationSession notificationSession = new NotificationSession(this);
		notificationSession.setType("1");
		
		Intent intent = this.getIntent();
		bundle = intent.getExtras();

		uuid = bundle.getString("uuid");
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");
		// getInt returns 0 when "type" is absent, and 0 loads no tab.
		type = bundle.getInt("type");
		// type 88: show the shop info tab and go back to the home screen on back
		if(type == 88)
		{
			doHome = true;
			type = 1;
		}
		
		localActivityManager = this.getLocalActivityManager();
		container = (LinearLayout) findViewById(R.id.merchant_related_detail);
		
		recommendTextView = (TextView) findViewById(R.id.merchant_recommend_tab);
		merchantIntroTextView = (TextView) findViewById(R.id.merchant_detail_tab);
		merchantLocTextView = (TextView) findViewById(R.id.merchant_location_tab);
		merchantDiscountTextView = (TextView) findViewById(R.id.merchant_discount_tab);
		
		setOnClickLinstener();

	
		// Posted to the UI handler, so the first tab loads after onCreate returns. Only type 3
		// restyles the labels here; other types keep the layout's default label look.
		handler.post(new Runnable(){
			public void run(){
				setInitialView(type);
				if(type == 3)
				{
					merchantLocTextView.setBackgroundResource(R.drawable.merchant_d_select_t);
					recommendTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
					merchantIntroTextView.setBackgroundResource(R.drawable.merchant_d_nselect_f);
					merchantLocTextView.setTextColor(getResources().getColor(R.color.merchant_text));
					merchantDiscountTextView.setBackgroundResource(R.drawable.merchant_d_nselect_s);
			
					recommendTextView.setTextColor(getResources().getColor(R.color.black));
					merchantIntroTextView.setTextColor(getResources().getColor(R.color.black));
					merchantDiscountTextView.setTextColor(getResources().getColor(R.color.black));
					
					// Rewrites all four label texts after the location tab's styling is applied.
					setText();

				}
			}
		});
		
	}

	private void setOnClickLinstener() {
		// Each tab listener follows one pattern: it loads its tab, gives its own label the
		// selected drawable and the merchant_text color, and gives the other three the unselected
		// drawable and black text.
		recommendTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInitialView(2);
				
				// The drawable families differ by label: goods and location use the "_t" pair,
				// info uses "_f" and coupons uses "_s".
				recommendTextView.setBackgroundResource(R.drawable.merchant_d_select_t);
				merchantLocTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantIntroTextView.setBackgroundResource(R.drawable.merchant_d_nselect_f);
				merchantDiscountTextView.setBackgroundResource(R.drawable.merchant_d_nselect_s);
				
		
				recommendTextView.setTextColor(getResources().getColor(R.color.merchant_text));
				merchantIntroTextView.setTextColor(getResources().getColor(R.color.black));
				merchantLocTextView.setTextColor(getResources().getColor(R.color.black));
				merchantDiscountTextView.setTextColor(getResources().getColor(R.color.black));
				
				
				setText();
				

			}
		});

		merchantIntroTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setInitialView(1);
			
				recommendTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantLocTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantIntroTextView.setBackgroundResource(R.drawable.merchant_d_select_f);
				merchantDiscountTextView.setBackgroundResource(R.drawable.merchant_d_nselect_s);
				
				
				merchantIntroTextView.setTextColor(getResources().getColor(R.color.merchant_text));
				recommendTextView.setTextColor(getResources().getColor(R.color.black));
				merchantLocTextView.setTextColor(getResources().getColor(R.color.black));
				merchantDiscountTextView.setTextColor(getResources().getColor(R.color.black));
				
				setText();

			}
		});
		
		merchantLocTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setInitialView(3);
				
				
				merchantLocTextView.setBackgroundResource(R.drawable.merchant_d_select_t);
				recommendTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantIntroTextView.setBackgroundResource(R.drawable.merchant_d_nselect_f);
				
				
				merchantLocTextView.setTextColor(getResources().getColor(R.color.merchant_text));
				merchantDiscountTextView.setBackgroundResource(R.drawable.merchant_d_nselect_s);
		
				recommendTextView.setTextColor(getResources().getColor(R.color.black));
				merchantIntroTextView.setTextColor(getResources().getColor(R.color.black));
				merchantDiscountTextView.setTextColor(getResources().getColor(R.color.black));
				
			
				setText();
			}
		});
		
		merchantDiscountTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInitialView(4);
				

				
				recommendTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantLocTextView.setBackgroundResource(R.drawable.merchant_d_nselect_t);
				merchantIntroTextView.setBackgroundResource(R.drawable.merchant_d_nselect_f);
				merchantDiscountTextView.setBackgroundResource(R.drawable.merchant_d_select_s);
				
				merchantIntroTextView.setTextColor(getResources().getColor(R.color.black));
				recommendTextView.setTextColor(getResources().getColor(R.color.black));
				merchantLocTextView.setTextColor(getResources().getColor(R.color.black));
				merchantDiscountTextView.setTextColor(getResources().getColor(R.color.merchant_text));
				
				setText();
			}
		});
	}


	/**
	 * Removing the old views and destroying every child id first means the following startActivity
	 * creates a new child instance that receives the new extras, instead of reusing the earlier
	 * one.
	 */
	private void setInitialView(int type) {
		container.removeAllViews();
		destroy_2();
		Intent intent = new Intent();
		if (type == 1) {
			// The info, location and coupon tabs receive uuid, lat and lon; the goods tab receives
			// only uuid.
			Bundle mBundle = new Bundle();
			mBundle.putString("uuid", uuid);
			mBundle.putDouble("lat", lat);
			mBundle.putDouble("lon", lon);
			intent.putExtras(mBundle);
			intent.setClass(MerchantRelatedActivity.this,
					MerchantDetailActivity.class);
			// The child's decor view is added to fill the container, and the child activity itself
			// is tracked under the id "MerchantDetailActivity".
			container.addView(localActivityManager
					.startActivity("MerchantDetailActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		else if(type == 2)
		{
			intent.setClass(MerchantRelatedActivity.this,
					MerchantRecommendActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uuid", uuid);
			intent.putExtras(mBundle);
			container.addView(localActivityManager
					.startActivity("MerchantRecommendActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);			
		}
		else if(type == 3)
		{
			intent.setClass(MerchantRelatedActivity.this,
					MerchantLocationActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uuid", uuid);
			mBundle.putDouble("lat", lat);
			mBundle.putDouble("lon", lon);
			intent.putExtras(mBundle);
			container.addView(localActivityManager
					.startActivity("MerchantLocationActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);		
		}
		else if(type == 4)
		{
			intent.setClass(MerchantRelatedActivity.this,
					MerchantDiscountActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uuid", uuid);
			mBundle.putDouble("lat", lat);
			mBundle.putDouble("lon", lon);
			intent.putExtras(mBundle);
			container.addView(localActivityManager
					.startActivity("MerchantDiscountActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView(), LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);					
		}
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void destroy_2() {
		// All four ids are destroyed on every switch, whichever tab was showing, and the views are
		// finished as well.
		localActivityManager.destroyActivity("MerchantDiscountActivity",true);
		localActivityManager.destroyActivity("MerchantDetailActivity",true);
		localActivityManager.destroyActivity("MerchantLocationActivity",true);
		localActivityManager.destroyActivity("MerchantRecommendActivity",true);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// A screen opened with type 88 goes to the home screen on back's press and finishes
		// itself. The event is still passed on to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){	
			// Only the ACTION_DOWN of back acts here, so the matching ACTION_UP does not start a
			// second home screen.
			if(doHome)
			{
				Intent intent = new Intent(this, HomeNewActivity.class);
				startActivity(intent);	
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void setText()
	{
		// Fixed label texts, reapplied after every tab change.
		merchantIntroTextView.setText("店铺信息");
		recommendTextView.setText("店铺商品");
		merchantLocTextView.setText("店铺位置");
		merchantDiscountTextView.setText("优惠券");
	}
}
