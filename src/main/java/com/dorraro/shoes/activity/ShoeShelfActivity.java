/*
 * Shows a three-row navigation list whose labels come from listItems and icons from itemPicId,
 * paired by row index through the inner adapter. Tapping the first row checks login with a fresh
 * User. A user who is not logged in sees a toast and is sent to UserLogin. A logged-in user is
 * sent to ShoeShelfListActivity with a content_type extra of "favorite".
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

import com.dorraro.shoes.R;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.User;

public class ShoeShelfActivity extends OptionsMenuActivity {

	private String[] listItems = { "我的收藏", "浏览记录", "资料修改"};
	/**
	 * Must keep the same length and order as listItems. getView indexes both arrays by the same
	 * position, and getCount uses only listItems.length, so a shorter icon array would throw
	 * ArrayIndexOutOfBoundsException for the last rows.
	 */
	private int[] itemPicId = { R.drawable.shoe_shelf_activity_fav,
			R.drawable.shoe_shelf_activity_view_history,
			R.drawable.shoe_shelf_activity_profile };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoe_shelf_activity);
		super.onCreate(savedInstanceState);
		ListView moreNavigationList = (ListView) findViewById(R.id.shoe_shelf_navigation_list);
		moreNavigationList.setAdapter(new myAdapter(this));
		moreNavigationList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0: {
							// Login state is read from a new User on every click, so a login or
							// logout made elsewhere takes effect on the next tap.
							User user = new User(ShoeShelfActivity.this);
							if (!user.isLogin()) {
								Toast.makeText(ShoeShelfActivity.this, "请先登录", Toast.LENGTH_SHORT)
										.show();
								Intent loginIntent = new Intent();
								loginIntent.setClass(ShoeShelfActivity.this,
										UserLogin.class);
								ShoeShelfActivity.this
										.startActivity(loginIntent);
							} else {
								Intent listIntent = new Intent();
								Bundle bundle = new Bundle();
								// ShoeShelfListActivity reads this key to choose which list it
								// requests. "favorite" is also its default.
								bundle.putString("content_type", "favorite");
								listIntent.setClass(ShoeShelfActivity.this,
										ShoeShelfListActivity.class);
								listIntent.putExtras(bundle);
								ShoeShelfActivity.this
										.startActivity(listIntent);
							}
							break;
						}
						}
					}
				});
	}

	/**
	 * Builds each row from the two outer arrays. Row count and row content both come straight from
	 * those arrays, not from the adapter's own data.
	 */
	private class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder;

		public myAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listItems.length;
		}

		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * The row id is just the position, so row 2 has id 2.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("position", Integer.toString(position));
			// A recycled row is reused as it is. Only a brand-new row is inflated from
			// category_item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_item, null);
			}
			// Both views are looked up again on every call, whether the row was recycled or just
			// inflated.
			holder = new ViewHolder();
			holder.list_item_name = (TextView) convertView
					.findViewById(R.id.category_name);
			holder.list_item_name.setText(listItems[position]);
			holder.list_item_image = (ImageView) convertView
					.findViewById(R.id.category_image);
			// The icon bitmap is decoded from its resource each time a row is bound.
			holder.list_item_image.setImageBitmap(BitmapFactory
					.decodeResource(getResources(), itemPicId[position]));
			convertView.setTag(holder);
			return convertView;
		}

	}

	public static class ViewHolder {
		TextView list_item_name;
		ImageView list_item_image;
	}
}
