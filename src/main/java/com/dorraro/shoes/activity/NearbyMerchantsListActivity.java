/*
 * Lists nearby merchants in pages of 20 once a location fix is known. onCreate starts a location
 * service and Locationehandler checks once a second whether User reports a location; when it does,
 * getList starts the async request and the service is stopped. setOnPostExecute builds the request
 * from the stored coordinates and the paging offset. getOnPostExecute turns the JSON list into
 * Shop objects with a computed distance and appends them to applicationList, the list the adapter
 * shows. It also decides whether pulling for more stays enabled.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraro.shoes.adapter.MerchantListItemAdapter;
import com.dorraro.shoes.base.AsyncActivity;
import com.dorraro.shoes.bean.Shop;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.DistanceHelper;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.dorraro.shoes.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyMerchantsListActivity extends AsyncActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private List<Shop> applicationList = new ArrayList<Shop>();
	private MerchantListItemAdapter adapter;
	private AsyncHandle asyncHandle;
	private CustomProgressDialog progressDialog;
	/**
	 * Page size. It sets the request's perpage and the offset step, and a reply shorter than this
	 * marks the last page.
	 */
	private int perpage = 20;
	/**
	 * Zero-based index of the next page to request. It advances only after a successful, non-null
	 * reply.
	 */
	private int currentpager = 0;
	/**
	 * Latitude and longitude used for the current request. Kept so the response handler measures
	 * distances from the same point.
	 */
	private double datas[];
	private TextView textView;
	private Locationehandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nearby_list);
		super.onCreate(savedInstanceState);
		initDialog();
		initView();
		startService(new Intent("com.dorraro.shoes.service.LocationService"));
		mHandler = new Locationehandler();
		mHandler.getFlag();
		// The dialog stays up until disProgress or the location poll giving up cancels it.
		progressDialog.show();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.merchant_detail_listview);
		mPullToRefreshListView.setVisibility(View.GONE);
		// Pulling up at the end of the list calls getList for the next page. The mode is switched
		// to DISABLED after the last page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		textView = (TextView) findViewById(R.id.nodata_related);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								getList();
							}
						});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Shown only once paging has stopped at the last page.
						if (mPullToRefreshListView.getMode() == PullToRefreshBase.Mode.DISABLED) {
							Toast.makeText(NearbyMerchantsListActivity.this,
									"亲，最后一页了~", Toast.LENGTH_SHORT).show();
						}
					}
				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				// The pull-to-refresh list puts a header row at position 0, so the click position
				// is one higher than the index in applicationList.
				Shop shop = applicationList.get(arg2 - 1);
				int uuid = shop.getId();
				Bundle bundle = new Bundle();
				bundle.putString("uuid", uuid + "");
				bundle.putDouble("lat", shop.getLat());
				bundle.putDouble("lon", shop.getLon());
				bundle.putInt("type", 1);
				Intent intent = new Intent();
				intent.setClass(NearbyMerchantsListActivity.this,
						MerchantRelatedActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 初始化适配器
		adapter = new MerchantListItemAdapter(this, applicationList, true,
				R.layout.merchant_intro_listitems);
		mPullToRefreshListView.setAdapter(adapter);
	}

	private void getList() {
		asyncHandle = setAsyncTask("http://inapi.shoefinder.example/shoefinder/phone/mch/nearby.jsp", this, false);
		asyncHandle.execute();
	}

	// 初始化弹框
	private void initDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据获取中...");
			// Cancelable, so the user can dismiss the wait by hand.
			progressDialog.setCancelable(true);
		}
	}

	@Override
	protected void onStart() {
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.HOME_ENTER, EventStat.NEARBY_MERCHAT);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}

	@Override
	protected HttpEntity setOnPostExecute() throws Exception {
		User user = new User(this);
		datas = user.getLatLon();
		Map<String, String> toDealMap = new HashMap<String, String>();
		toDealMap.put("lat", datas[0] + "");
		toDealMap.put("lon", datas[1] + "");
		toDealMap.put("perpage", perpage + "");
		// Offset of the first item. For example, with currentpager 2 it is 20 * 2 = 40.
		toDealMap.put("from", perpage * currentpager + "");
		toDealMap.put("user_id", new User(this).getUserId());
		toDealMap.put("device_id", new User(this).getDeviceId());
		return UrlUtils.createParams(HttpUtil.GetParserBundle(toDealMap, this));
	}

	@Override
	protected void getOnPostExecuteError() {
		// Stops the refresh spinner so the user can pull again. currentpager is unchanged, so a
		// retry asks for the same page.
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	protected void getOnPostExecute(String result) throws Exception {
		if (null != result) {
			JSONObject jsons = new JSONObject(result);
			JSONArray shoplist = jsons.getJSONArray("list");
			// Item count of this reply, used below to detect the last page.
			int lenght = shoplist.length();
			for (int i = 0; i < shoplist.length(); i++) {
				if (shoplist.get(i) != null) {
					JSONObject shopItems = shoplist.getJSONObject(i);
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
					// Distance is measured from the coordinates sent with this request, not from a
					// fresh fix.
					double d = DistanceHelper.getAccurateDistance(datas[0], datas[1], shop.getLat(), shop.getLon());
					shop.setDistance(d);
					applicationList.add(shop);
				}
			}
			if (mPullToRefreshListView.getVisibility() == View.GONE) {
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
			// Paging stops on a short page or when the index is past 10. The check runs before the
			// increment, so a reply of 13 items ends paging, and so does the reply at currentpager
			// 11. That caps paging at 12 pages.
			if (lenght < perpage || currentpager > 10) {
				// 根据返回状态条件组合最后一页要处理的方式
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			currentpager++;
		} else {
			// A null result shows a message that the feature is not available in this area, and
			// the list stays hidden.
			textView.setVisibility(View.VISIBLE);
			textView.setText("该地区暂未开通此功能~");
		}
	}

	@Override
	protected void showProgress() {
	}

	@Override
	protected void disProgress() {
		// The dialog may already have been cancelled by the user or by the giving-up branch of
		// getFlag.
		if (progressDialog.isShowing())
			progressDialog.cancel();
	}

	class Locationehandler extends Handler {
		/**
		 * Number of polls scheduled so far.
		 */
		private int count = 0;

		@Override
		public void handleMessage(Message msg) {
			User user = new User(NearbyMerchantsListActivity.this);
			boolean located = user.isLocationed();
			if (!located) {
				getFlag();
			} else {
				getList();
				stopService(new Intent("com.dorraro.shoes.service.LocationService"));
			}
		}

		public void getFlag() {
			// Drops any pending poll so at most one check is queued.
			removeMessages(0);
			// onCreate's call and four more failed checks schedule polls at counts 0 to 4. The
			// fifth failed check, at count 5, cancels the dialog and schedules nothing, so no list
			// request is made.
			if (count < 5) {
				sendMessageDelayed(obtainMessage(0), 1000);
			} else {
				progressDialog.cancel();
			}
			count++;
		}
	}
}
