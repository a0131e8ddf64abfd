/*
 * Shows a four-row menu whose rows open the about screen, a share chooser, the search history, or
 * feedback, which requires a login first. The row position links listItems, itemPicId and the
 * click switch, so the three must stay in the same order. Sharing first asks the server for a link
 * on a background thread while a progress dialog shows, then passes the text to the system
 * chooser. An analytics event is sent each time the screen starts.
 */
package com.dorraro.shoes.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MoreActivity extends OptionsMenuActivity {

	/**
	 * Row labels. The index is the row position, so any reordering must also be made in itemPicId
	 * and in the case numbers of the click switch.
	 */
	private final String[] listItems = {"关于搜鞋客", "分享给好友", "搜索历史", "意见反馈"};
	/**
	 * Icons parallel to listItems. getView reads both arrays by position, so this must have at
	 * least as many entries.
	 */
	private final int[] itemPicId = {R.drawable.more_activity_about,
									 R.drawable.more_activity_share,
									 R.drawable.more_acvitity_history,
									 R.drawable.more_activity_feedback
									};
	
	private CustomProgressDialog progressDialog = null;
	/**
	 * Link appended to the shared text. It is replaced only when the server reply contains "true";
	 * otherwise this default is shared.
	 */
	private String apkpath = "http://www.shoefinder.example";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_activity);
		super.onCreate(savedInstanceState);
		ListView homeNavigationList = (ListView) findViewById(R.id.more_navigation_list);
		homeNavigationList.setAdapter(new myAdapter(this));
		homeNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				switch (postion) {
					case 0:
						startActivity(new Intent(MoreActivity.this, AboutActivity.class));					
						break;
					case 1:
						startProgressDialog();
						// The HTTP call runs off the main thread because Android rejects network
						// access on the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									String resp = HttpUtil.httpContent("http://inapi.shoefinder.example//shoefinder/phone/update.jsp?version=0", MoreActivity.this);
									// Expected response is '|'-separated with the link as the
									// second field. The pipe is escaped because split takes a
									// regex. If the request fails or there is no second field, the
									// exception is caught below and the default link is shared.
									if (resp.contains("true")) {
										apkpath = resp.split("\\|")[1];
									}
									// Keeps the dialog on screen at least half a second after the
									// reply arrives.
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs after both success and failure, so the share chooser always
								// opens with either the fetched link or the default.
								stopProgressDialog();
								update();
							}
						}).start();
						break;
					case 2:
						startActivity(new Intent(MoreActivity.this, SearchHistoryActivity.class));					
						break;
					case 3:
						//判断是否登陆过
						User user = new User(MoreActivity.this);
						boolean isLogin = user.isLogin();
						// A user who is not logged in only reaches the login screen and must tap
						// the row again afterwards.
						if(!isLogin){
							Toast.makeText(MoreActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(MoreActivity.this, UserLogin.class));
						}else{
							startActivity(new Intent(MoreActivity.this, AdviseActivity.class));
						}
						break;
				default :
					break;
				}

			}
		});
	}
	
	//分享
	private void update() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The link is appended directly after the sentence with no separator.
		intent.putExtra(Intent.EXTRA_TEXT, "我发现搜鞋客这个软件不错，试试吧"+apkpath);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	private void startProgressDialog() {
		// Reuses an existing dialog; stopProgressDialog clears the field, so a new one is built
		// for each share.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在获取软件地址...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * One row per listItems entry. getItem returns null, so callers work from the position only.
	 */
	private class myAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private ViewHolder holder;

		public myAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("position", Integer.toString(position));
			// Only inflates when there is no recycled view. The holder and view lookups are redone
			// on every call anyway.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_item, null);
			}
			holder = new ViewHolder();
			holder.list_item_name = (TextView) convertView
					.findViewById(R.id.category_title_name);
			holder.list_item_name.setText(listItems[position]);
			holder.list_item_image = (ImageView) convertView
					.findViewById(R.id.category_image);
			holder.list_item_image.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), itemPicId[position]));
			convertView.setTag(holder);
			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView list_item_image;
		TextView list_item_name;
	}
	@Override
	protected void onStart() {
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.HOME_ENTER, EventStat.MORE_MODEL);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}
}
