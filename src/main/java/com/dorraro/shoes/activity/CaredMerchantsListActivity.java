/*
 * Shows the shops the user follows. onCreate opens a progress dialog and starts a worker thread
 * that posts user_id and device_id to the interest-list endpoint. The thread parses the JSON
 * "list" array into Shop objects, then posts the adapter to the UI thread. An empty array posts a
 * "no followed merchants" message instead. Tapping a row opens MerchantRelatedActivity for that
 * shop.
 */
package com.dorraro.shoes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraro.shoes.adapter.MerchantListItemAdapter;
import com.dorraro.shoes.bean.Shop;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.HttpUtil;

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
 * 
 * 关注商户列表页面
 *
 */
public class CaredMerchantsListActivity extends Activity {
	
	private ListView listView;
	/**
	 * Filled on the worker thread and then handed to the adapter, so row positions index straight
	 * into it.
	 */
	private List<Shop> list = new ArrayList<Shop>();
	private CustomProgressDialog progressDialog; 
	private TextView textView;
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_merchant_list);
		listView = (ListView)findViewById(R.id.merchant_intro_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the shop id as the string extra "uuid", with lat, lon and a fixed type of
				// 1.
				Shop shop = list.get(position);
				int uuid = shop.getId();
				Bundle bundle = new Bundle();
				bundle.putString("uuid", uuid+"");
				bundle.putDouble("lat", shop.getLat());
				bundle.putDouble("lon", shop.getLon());
				bundle.putInt("type", 1);
				Intent intent = new Intent();
				intent.setClass(CaredMerchantsListActivity.this, MerchantRelatedActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		textView = (TextView)findViewById(R.id.nodata_attention);
		// Shown before the worker starts and cancelable by the user; stopProgressDialog dismisses
		// it when the fetch ends.
		startProgressDialog();
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The dialog is dismissed whether the fetch succeeds or throws, and updateView
				// runs either way, so the list shows whatever was parsed, possibly nothing.
				try {
					getAttentionList();
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
				}
				updateView();
			}
		}).start();
	}
	
	
	/**
	 * 获取关注商户列表
	 */
	private void getAttentionList(){
		
		// Sends the stored user id and device id; HttpUtil turns the map into the request bundle.
		User user = new User(this);
		Map<String, String> toDealMap = new HashMap<String, String>();
		toDealMap.put("user_id", user.getUserId());
		toDealMap.put("device_id", user.getDeviceId());
		Bundle bundle = HttpUtil.GetParserBundle(toDealMap, this);
		String url = "http://inapi.shoeshop.example/app/phone/mch/interest_list.jsp";
		try {
			String resp = HttpUtil.httpContent(url, bundle, CaredMerchantsListActivity.this);
			JSONObject jsonobj = new JSONObject(resp);
			JSONArray jsonarray = jsonobj.getJSONArray("list");
			int i;
			// Every key read here is required; a missing one throws JSONException mid-loop, which
			// keeps the shops already added and skips the rest and the empty check.
			for (i = 0; i < jsonarray.length(); i++) {
				if(jsonarray.get(i) == null){
					Log.i("jsonarray:", "no results!");
				}else{
					JSONObject shopItems = jsonarray.getJSONObject(i);
					Shop shop = new Shop();
					shop.setId(shopItems.getInt("id"));
					shop.setAddress(shopItems.getString("address"));
					shop.setLat(shopItems.getDouble("lat"));
					shop.setLon(shopItems.getDouble("lon"));
					shop.setList(null);
					shop.setName(shopItems.getString("name"));
					shop.setLogo(shopItems.getString("logo"));
					shop.setNotice(shopItems.getString("notice"));
					shop.setNum(shopItems.getInt("num"));
					shop.setTotal(shopItems.getInt("total"));
					shop.setOpen_time(shopItems.getString("open_time"));
					shop.setPhone(shopItems.getString("phone"));
					list.add(shop);
				}
			}
			// After the loop, i equals the array length, so 0 means the server returned an empty
			// list; the text update is posted because views may only be touched on the main
			// thread.
			if(i==0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						textView.setText("您还没有关注商户！");
						textView.setVisibility(View.VISIBLE);
					}
				});
			}
		}catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (URISyntaxException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 更新显示
	 */
	private void updateView(){
		// Builds the adapter on the main thread after the worker has finished filling the list.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(new MerchantListItemAdapter(CaredMerchantsListActivity.this,
						list, false,R.layout.merchant_caredintro_listitems));
			}
		});
	}
	
	
	/**
	 * 开始进度条
	 */
	private void startProgressDialog(){
		// Created lazily; stopProgressDialog nulls it, so the next start builds a new dialog.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据获取中...");
		}
		progressDialog.show();
	}
	
	/**
	 * 结束进度条
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
