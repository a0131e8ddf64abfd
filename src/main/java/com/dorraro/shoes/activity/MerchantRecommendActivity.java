/*
 * Loads a shop's recommended shoes from the server and shows them in a three-column grid. onCreate
 * reads the "uuid" extra, and getDataFromServer then shows a progress dialog and runs getList on a
 * worker thread. Every UI change from that thread is posted back through handler. The adapter
 * built in getAdapter supplies idUuKeyMap, which turns the tapped grid position into a uukey.
 * Tapping an item stores its position, then opens a bottom popup whose detail button starts
 * ShoesDetailActivity with that uukey.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.MerchantGoodsListAdapter;
import com.dorraro.shoes.bean.MerchantGoodsBean;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantRecommendActivity extends Activity {

	private GridView gv;
	private MerchantGoodsListAdapter listAdapter;
	/**
	 * Shop uuid from the intent extras; getList puts it into the request URL.
	 */
	private String id;
	private Handler handler;
	/**
	 * Maps a grid position, written as a decimal string, to the item's uukey. It is filled from
	 * the adapter each time getAdapter runs.
	 */
	private HashMap<String, String> idUuKeyMap;
	private List<MerchantGoodsBean> list;
	private TextView textView;
	/**
	 * Last tapped grid position; the popup's detail button reads it to find the uukey.
	 */
	private int position;
	private CustomProgressDialog progressDialog = null;

	private PopupWindow mPopupWindow;
	private Button detailButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the framework rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_recommend_activity);
		super.onCreate(savedInstanceState);
		id = this.getIntent().getExtras().getString("uuid");
		gv = (GridView) findViewById(R.id.recommend_list_gridview);
		textView = (TextView) findViewById(R.id.nodata_related);
		// Created on the UI thread, so every Runnable posted to it runs there, including those
		// posted from the loader thread.
		handler = new Handler();
		getDataFromServer();

	}

	private void getDataFromServer() {
		startProgressDialog();
		// progressDialog is non-null here because startProgressDialog has just created or reused
		// it; cancelable lets the back key close it.
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// getList never returns null; it returns an empty or partial list when the
					// request fails. An empty result therefore covers both "no goods" and a failed
					// load, and both show the no-data text.
					list = getList(false);
					stopProgressDialog();
					if (list == null || list.size() <= 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								textView.setText("暂无推荐商品~");
								textView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						// updateView posts its work, so the adapter is attached on the UI thread.
						updateView(gv);
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}
		}).start();
	}

	private void updateView(final GridView gv){
		handler.post(new Runnable() {

			@Override
			public void run() {
				listAdapter = getAdapter();
				gv.setAdapter(listAdapter);
				gv.setNumColumns(3);
				gv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is stored before the popup opens so the detail button's
						// listener, which is created only once, reads the current item.
						setPosition(position);
						showAppMenu();

					}
				});
			}
		});
	}
	
	/**
	 * Sends the device and user ids through HttpUtil and fetches this shop's goods page. Each
	 * non-null entry of the "shoes" array becomes a bean. On any exception it shows the
	 * network-error toast and returns whatever was parsed before the failure, so the list can be
	 * partial. isFilter is not read.
	 */
	private List<MerchantGoodsBean> getList(boolean isFilter) {
		List<MerchantGoodsBean> ls = new ArrayList<MerchantGoodsBean>();
		try {
			User user = new User(this);
			HashMap<String, String> toDealMap = new HashMap<String, String>();
			toDealMap.put("device_id", user.getDeviceId());
			toDealMap.put("user_id", user.getUserId());
			Bundle bundle = HttpUtil.GetParserBundle(toDealMap, this);
			String resp = HttpUtil.httpContent("http://inapi.shoeshop.example/app/phone/mch/shoes_"
					+ id + ".jsp", bundle, this);
			JSONObject result = new JSONObject(resp);
			JSONArray jsonSortsArray = result.getJSONArray("shoes");
			for (int i = 0; i < jsonSortsArray.length(); i++) {
				// JSONArray.get returns JSONObject.NULL for a JSON null, and NULL.equals(null) is
				// true, so null entries are logged and skipped.
				if (jsonSortsArray.get(i).equals(null)) {
					Log.i("json array  lenth is null ", "rows  :" + i);
				} else {
					JSONObject shoesItem = jsonSortsArray.getJSONObject(i);
					MerchantGoodsBean shoes = new MerchantGoodsBean();
					shoes.setUukey(shoesItem.getString("uukey"));
					shoes.setItemdescription(shoesItem.getString("title"));
					// A price of "199" is stored as "￥ 199".
					shoes.setPrice("￥ " + shoesItem.getString("price"));
					shoes.setNewProduction(shoesItem.getBoolean("xinpin"));
					shoes.setImageUrl("http://img.shoeshop.example/"
							+ shoesItem.getString("list_img"));
					ls.add(shoes);
				}
			}
		} catch (Exception e) {
			toastTipWithError("");
		}
		return ls;

	}

	protected void toastTipWithError(String toastStrings) {
		// With the empty string passed from getList, the toast text ends in " | ".
		toastTip("网络异常,请稍后再试 | " + toastStrings);
	}

	protected void toastTip(String toastStrings){
		 final String t = toastStrings;
		// Posting through handler lets this be called from the loader thread.
		handler.post(new Runnable(){
			public void run(){
				Toast toast = Toast.makeText(MerchantRecommendActivity.this, t, Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,150);
				toast.show();
			}
		});
	}
	
	private MerchantGoodsListAdapter getAdapter() {
		MerchantGoodsListAdapter listAdapter = new MerchantGoodsListAdapter(
				this, list);
		// The map is taken from the adapter that was just built, so positions and keys match the
		// grid's current data.
		idUuKeyMap = listAdapter.getIdUukeyMap();
		return listAdapter;
	}

	private void showAppMenu() {
		// The popup and its buttons are built on the first tap only; later taps show the same
		// window again.
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.menu_nosim_layout, null);
			detailButton = (Button) view.findViewById(R.id.nsim_detail_button);
			cancelButton = (Button) view.findViewById(R.id.nsim_cancel_button);
			detailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAppMenu();
					// The key is the position as a string, so position 4 looks up "4". An absent
					// key gives null, which is passed on as the "uukey" extra.
					String uuKey = idUuKeyMap.get(Integer.toString(position));
					Intent jump_intent = new Intent();
					jump_intent.setClass(MerchantRecommendActivity.this,
							ShoesDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uukey", uuKey);
					jump_intent.putExtras(bundle);
					MerchantRecommendActivity.this.startActivity(jump_intent);
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAppMenu();
				}
			});
			PopupWindow p = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			p.setFocusable(true);
			p.setAnimationStyle(R.style.PopupAnimation);
			// A non-null background on a focusable PopupWindow lets the back key dismiss it.
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			p.setBackgroundDrawable(dw);
			p.showAtLocation((View) this.findViewById(R.id.merchant_recommend_layout),
					Gravity.BOTTOM, 0, 0);
			mPopupWindow = p;

		} else {
			mPopupWindow.showAtLocation(
					(View) MerchantRecommendActivity.this
							.findViewById(R.id.merchant_recommend_layout),
					Gravity.BOTTOM, 0, 0);
		}

	}

	private void hideAppMenu() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private void startProgressDialog() {
		// The dialog is created lazily; stopProgressDialog nulls it, so the next start builds a
		// new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据获取中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press dismisses a pending progress dialog before the default key handling runs.
		stopProgressDialog();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		// Logged on every start, not only on the first creation.
		eventHashMap.put(EventStat.MERCHAT_INFO, EventStat.SHOP_GOODS);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Dismisses the dialog when the screen leaves view, so it is not left showing over another
		// screen.
		stopProgressDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}
