/*
 * Lists a merchant's coupons, with the merchant identified by the "uuid" intent extra, and shows a
 * coupon's details in a dialog when its row is tapped. onCreate fetches and parses the coupon list
 * on a worker thread, then either shows a message in the empty-state text view or fills
 * applicationList and posts an adapter update through the main-thread handler.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraro.shoes.adapter.CuponAdapter;
import com.dorraro.shoes.bean.Cupon;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家优惠列表
 */

public class MerchantDiscountActivity extends Activity {

	/**
	 * Backs the adapter and the row-click lookup; filled once, after the load succeeds, so list
	 * positions map directly to indexes here.
	 */
	private List<Cupon> applicationList = new ArrayList<Cupon>();
	private ListView listView;
	private TextView textView;
	private String uuid;

	private Handler handler = new Handler();
	private CustomProgressDialog progressDialog;
	private CuponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_merchant_list);
		listView = (ListView) findViewById(R.id.merchant_detail_listview);
		textView = (TextView) findViewById(R.id.nodata_related);
		uuid = getIntent().getExtras().getString("uuid");
		startProgressDialog("数据获取中...");
		// Unlike the detail screen, the user may cancel this dialog while the load runs.
		progressDialog.setCancelable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id){
				Cupon cupon = applicationList.get(position);
				showDetail(cupon);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getCupons returns null for a network or parse failure and an empty list for no
				// coupons; the two cases show different messages.
				final List<Cupon> tempList = getCupons();
				if (tempList == null || tempList.size() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							textView.setText(tempList == null ? "网络异常,请稍后再试" : "暂无优惠券~");
							textView.setVisibility(View.VISIBLE);
						}
					});
					stopProgressDialog();
				} else {
					applicationList.addAll(tempList);
					updateView();
				}
			}
		}).start();
	}
	
	/**
	 * Shows the name, content and validity range of the tapped coupon in a plain dialog.
	 */
	private void showDetail(Cupon cupon){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.cupon_dintro_activity, null);
		TextView titleTextView = (TextView)view.findViewById(R.id.cupon_dintro_title);
		TextView contentTextView = (TextView)view.findViewById(R.id.cupon_dintro_content);
		TextView timeTextView = (TextView)view.findViewById(R.id.cupon_start_time);
		titleTextView.setText(cupon.getName());
		contentTextView.setText(cupon.getContent());
		timeTextView.setText("有效期："+cupon.getStart_time()+"至"+cupon.getEnd_time());
		builder.setView(view);
		builder.show();
	}

	/**
	 * Returns null if any caught exception occurs. A body that is literally "null" yields an empty
	 * list, null entries in "list" are skipped, and every other entry must have all five keys or
	 * the whole call fails.
	 */
	private List<Cupon> getCupons() {
		List<Cupon> list = new ArrayList<Cupon>();
		try {
			String url = "http://inapi.shoes.example/api/phone/mch/coupon_" + uuid + ".jsp";
			Map<String,String> toDealMap = new HashMap<String,String>();
			toDealMap.put("user_id", new User(this).getUserId());
			toDealMap.put("device_id",new User(this).getDeviceId());
			Bundle bundle = HttpUtil.GetParserBundle(toDealMap, this);
			String resp = HttpUtil.httpContent(url, bundle, getApplicationContext());
			if (resp.equals("null")) {
				Log.i("jsonarray:", "no results!");
			} else {
				JSONObject jsonObj = new JSONObject(resp);
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.get(i) == null) {
						Log.i("jsonarray:", "no results!");
					} else {
						JSONObject cuponItem = jsonArray.getJSONObject(i);
						Cupon cupon = new Cupon();
						cupon.setEnd_time(cuponItem.getString("end_time"));
						cupon.setStart_time(cuponItem.getString("start_time"));
						cupon.setContent(cuponItem.getString("content"));
						cupon.setId(cuponItem.getInt("id"));
						cupon.setName(cuponItem.getString("name"));
						list.add(cupon);
					}
				}
			}
			return list;
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(URISyntaxException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Dismisses the dialog and builds a new adapter over applicationList on the main thread.
	 */
	private void updateView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopProgressDialog();
				adapter = new CuponAdapter(MerchantDiscountActivity.this,applicationList);
				listView.setAdapter(adapter);
			}
		});
	}

	/**
	 * Reuses a dialog that is still showing; the message is applied only when a new dialog is
	 * built.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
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
	protected void onStart() {
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.MERCHAT_INFO, EventStat.COUPON);
		MobclickAgent.onEvent(MerchantDiscountActivity.this, EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}
}
