/*
 * Lists browsing-history entries, each with a date, a thumbnail that opens the entry's image list
 * and a delete button. A delete click disables the button and sends the server request from a new
 * thread. The worker passes the reply and the bean to the Handler, which updates the maps, the
 * backing list and the view on the thread that created the adapter. Each row also records the
 * entry's id, url and source in three maps under its position as a string key.
 */
package com.dorraro.shoes.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.ShowSearchListActivity;
import com.dorraro.shoes.bean.HistoryBean;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.AsyncImageLoader;
import com.dorraro.shoes.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class HistoryListItemAdapter extends ArrayAdapter<HistoryBean> {

	private final Map<String, String> idMap;
	private final Map<String, String> urlMap;
	private final Map<String, String> typeMap;	
	private final Context contex;
	private final AsyncImageLoader imageLoader;
	private final List<HistoryBean> historyList;
	// The no-argument constructor binds this handler to the Looper of the thread that builds the
	// adapter. Building the adapter on the UI thread keeps the list changes in handleMessage on
	// that thread.
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// 清除该条URI信息
			int position = historyList.indexOf(msg.obj);
			// resp is the reply the worker put in the message, null if its request threw. When it
			// contains "true", the entry is dropped from the three maps and the backing list at its
			// current position, and the list is redrawn. Otherwise a "x|message" reply shows its
			// second part.
			String resp = msg.getData().getString("resp");
			if (resp != null && resp.contains("true")) {				
				idMap.remove(Integer.toString(position));
				urlMap.remove(Integer.toString(position));
				typeMap.remove(Integer.toString(position));
				historyList.remove(position);
				notifyDataSetChanged();
				Toast.makeText(contex, "删除成功", Toast.LENGTH_SHORT).show();
			} else if (resp != null) {
				String[] strs = resp.split("\\|");
				if (strs.length > 1) {
					Toast.makeText(contex, strs[1], Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	};

	public HistoryListItemAdapter(Activity activity, List<HistoryBean> list) {
		super(activity, 0, list);
		this.idMap = new HashMap<String, String>();
		this.urlMap = new HashMap<String, String>();
		this.typeMap = new HashMap<String, String>();		
		this.contex = activity.getApplicationContext();
		this.imageLoader = new AsyncImageLoader(contex);
		historyList = list;

	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {

		// A new row is inflated on every call and recycled views are not reused, so a disabled
		// button or an old listener never carries over to another entry.
		rowView = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.history_list_row, null);

		// Get image detail
		final HistoryBean historyBean = getItem(position);

		// Set date required
		TextView date = (TextView) rowView.findViewById(R.id.date);
		date.setText(historyBean.getDate());

		idMap.put(Integer.toString(position), historyBean.getId());
		urlMap.put(Integer.toString(position), historyBean.getUrl());
		typeMap.put(Integer.toString(position), historyBean.getSource());

		final Button delButton = (Button) rowView.findViewById(R.id.del_button);
		delButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button blocks repeat requests from this row. Nothing here enables
				// it again; a fresh button appears only when getView next builds the row.
				delButton.setClickable(false);
				new Thread() {
					public void run() {
						HashMap<String, String> toDealMap = new HashMap<String, String>();
						User user = new User(contex);
						toDealMap.put("user_id", user.getUserId());

						toDealMap.put("device_id", user.getDeviceId());
						toDealMap.put("history_id", historyBean.getId());
						Bundle bundles = HttpUtil.GetParserBundle(toDealMap,
								contex);
						// resp stays null when the request throws, and handleMessage then shows no
						// toast.
						String resp = null;
						try {
							resp = HttpUtil.httpContent(
									"http://inapi.shoeapp.example//shop/phone/delhistory.jsp",
									bundles, contex);

						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = handler.obtainMessage(0, historyBean);
						Bundle b = new Bundle();
						b.putString("resp", resp);
						msg.setData(b);
						handler.sendMessage(msg);
					};
				}.start();
			}
		});

		final ImageView imageView = (ImageView) rowView
				.findViewById(R.id.image);

		imageLoader.loadDrawable("http://img.shoeapp.example/" + historyBean.getUrl(),
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						imageView.setImageBitmap(bitmap);
					}
				});

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    //弹出图文列表
				Intent jump_intent = new Intent();
				jump_intent.setClass(contex, ShowSearchListActivity.class);
				jump_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("listshowtype", "history");
				// The list is read at click time with the captured position, so the extras come
				// from whichever entry sits at that index then.
				bundle.putString("url", historyList.get(position).getUrl());
				bundle.putString("imageType", historyList.get(position).getImageType());
				bundle.putString("thumb", historyList.get(position).getThumb());
				jump_intent.putExtras(bundle);
				contex.startActivity(jump_intent);
			}
		});

		return rowView;

	}
}
