/*
 * Loads the logged-in user's favorite shoes from a remote endpoint and shows them in a list, where
 * tapping an item opens ShoesDetailActivity with that item's uukey. onCreate first checks login.
 * If the user is not logged in, it redirects to UserLogin and finishes. Otherwise it shows a
 * progress dialog and starts a background thread that calls getList. The thread then posts either
 * updateView or postTip to the main thread through the shared handler and dismisses the dialog.
 * The list field is written by that thread and later read by the click listener. onResume repeats
 * the login check, and onStart records an analytics event.
 */
package com.dorraro.shoes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorraro.shoes.R;
import com.dorraro.shoes.adapter.FavoriteListItemAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.ShoesBean;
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

public class ShoeShelfListActivity extends OptionsMenuActivity {

	/**
	 * Sent with to as the "from" and "to" request parameters, so each favorites request carries
	 * from=0 and to=100.
	 */
	private static final int from = 0;
	private static final int to = 100;

	private FavoriteListItemAdapter listAdapter;

	private ListView gv;

	private final Handler handler = new Handler();
	private CustomProgressDialog progressDialog = null;
	private String listShowType;

	private List<ShoesBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoe_shelf_itemlist_activity);
		super.onCreate(savedInstanceState);
		// Default type, replaced by the content_type extra when the intent has one.
		listShowType = "favorite";
		User user = new User(this);
		if (!user.isLogin()) {
			Toast.makeText(ShoeShelfListActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent();
			loginIntent.setClass(ShoeShelfListActivity.this, UserLogin.class);
			ShoeShelfListActivity.this.startActivity(loginIntent);
			// Finishing after starting login removes this screen, so backing out of login does not
			// return here.
			finish();
		} else {
			gv = (ListView) findViewById(R.id.shoes_list_listview);
			if (this.getIntent().hasExtra("content_type")) {
				listShowType = this.getIntent().getExtras()
						.getString("content_type");
			}
			startProgressDialog();
			// Must follow startProgressDialog, which creates the dialog when progressDialog is
			// null.
			progressDialog.setCancelable(true);
			// Load the list off the UI thread; results are posted back via the handler
			new Thread(new Runnable() {
				@Override
				public void run() {
					list = getList();
					// null means only that the server answered with an empty string. If the
					// request itself throws, getList returns an empty, non-null list, so
					// updateView still runs and shows no rows.
					if (list == null) {
						postTip();
					} else {
						updateView();
					}
					// Runs after either branch. Clearing the field means the next
					// startProgressDialog builds a new dialog.
					stopProgressDialog();
				}
			}).start();
		}
	}

	private void updateView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gv.setAdapter(getAdapter());
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes list directly, because the adapter was built from
						// this same list.
						String uuKey = list.get(position).getUukey();

						Intent jump_intent = new Intent();
						jump_intent.setClass(ShoeShelfListActivity.this,
								ShoesDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uukey", uuKey);
						jump_intent.putExtras(bundle);
						ShoeShelfListActivity.this.startActivity(jump_intent);
					}
				});
			}
		});
	}

	private void postTip() {
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ShoeShelfListActivity.this,
						"暂无内容,请到商品详细页面点击收藏", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast.show();
			}
		});
	}

	private FavoriteListItemAdapter getAdapter() {
		// The adapter is created once with the current list, and later calls return that same
		// instance.
		if (listAdapter == null) {
			listAdapter = new FavoriteListItemAdapter(ShoeShelfListActivity.this, list);
		}
		return listAdapter;
	}

	private List<ShoesBean> getList() {
		List<ShoesBean> ls = new ArrayList<ShoesBean>();
		HashMap<String, String> toDealMap = new HashMap<String, String>();
		// Only the "favorite" type fills in parameters. Any other type sends an empty map.
		if (listShowType.equals("favorite")) {
			User user = new User(ShoeShelfListActivity.this);
			toDealMap.put("user_id", user.getUserId());
			toDealMap.put("from", Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));
		}
		Bundle bundles = HttpUtil.GetParserBundle(toDealMap,
				ShoeShelfListActivity.this);

		try {
			String resp = HttpUtil.httpContent(
					"http://inapi.shoeshelf.example//shoeshelf/phone/mycollect.jsp",
					bundles, ShoeShelfListActivity.this);
			Log.i("response", " " + resp);
			if (resp.equals("")) {
				ls = null;
			} else {
				JSONObject jsonobject = new JSONObject(resp);
				JSONArray jsonarrays = jsonobject.getJSONArray("list");
				for (int i = 0; i < jsonarrays.length(); i++) {
					if (jsonarrays.getJSONObject(i).equals(null)) {
						Log.i("json array  lenth is null ", "rows  :" + i);
					}

					else {
						JSONObject shoesItem = jsonarrays.getJSONObject(i);
						Log.i("uukey", " " + shoesItem.getString("uukey"));
						// Each entry needs id, uukey, title, min_price, max_price and list_img,
						// with the image wrapped in a one-element array. A missing key throws
						// JSONException, which is caught below, so rows parsed before the bad
						// entry are kept.
						ls.add(new ShoesBean(shoesItem.getString("id"),
								shoesItem.getString("uukey"), shoesItem
										.getString("title"), shoesItem
										.getString("min_price"), shoesItem
										.getString("max_price"),
								new String[] { shoesItem
										.getString("list_img") }));
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed. ls is returned holding whatever was added before the
			// failure.
			e.printStackTrace();
		}
		return ls;
	}

	private void startProgressDialog() {
		// An existing dialog is reused. The message is set only when the dialog is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(ShoeShelfListActivity.this);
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
	protected void onResume() {
		User user = new User(this);
		// Runs every time the screen resumes, so a session lost while away also redirects to
		// UserLogin.
		if (!user.isLogin()) {
			Toast.makeText(ShoeShelfListActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent();
			loginIntent.setClass(ShoeShelfListActivity.this, UserLogin.class);
			ShoeShelfListActivity.this.startActivity(loginIntent);
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Each start logs one MobclickAgent event under EventStat.EVENT_ID, mapping HOME_ENTER to
		// SK_MODEL.
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.HOME_ENTER, EventStat.SK_MODEL);
		MobclickAgent.onEvent(ShoeShelfListActivity.this, EventStat.EVENT_ID,
				eventHashMap);
		super.onStart();
	}

}
