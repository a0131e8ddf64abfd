/*
 * Shows the detail page for one shoe, found by the "uukey" extra. onCreate wires the shop list and
 * the share and favourite buttons, shows a progress dialog, then starts a worker thread. That
 * thread runs setValue, which fetches the detail JSON into fields, and then updateView, which
 * posts to the main thread to fill the texts, the image gallery and the online store list. Both
 * adapters read the shared shops and stores arrays and report zero rows while those are null, so
 * they can be attached before any data arrives. The handler carries results from the worker
 * threads back to the main thread.
 */
package com.dorraro.shoes.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.R;
import com.dorraro.shoes.adapter.ImageAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.dorraro.shoes.utils.ListViewUtility;
import com.dorraro.shoes.utils.ProNetworkManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoesDetailActivity extends OptionsMenuActivity {
	private TextView price;
	private TextView brand;
	private TextView artno;
	private TextView color;
	private TextView title;
	/**
	 * Image URLs from the response's "all_img" array, appended in setValue and read by both the
	 * page gallery and ShowPicDialog.
	 */
	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * Built while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the main thread and may touch views.
	 */
	private final Handler handler = new Handler();
	private String m_brand;
	private String minPrice;
	private String maxPrice;
	private String arno;
	private String titleString;
	private String style;
	/**
	 * Physical shops from "shoeShop"; null when the key is absent or null in the response, or when
	 * the load failed.
	 */
	private JSONArray shops;
	private String uuKey;
	private ListView shopListView;
	private Gallery g;
	private Button favButton;
	private Button shareButton;
	/**
	 * Online stores from "stores"; null when absent or when loading failed, and the share button
	 * sends the first entry's "url".
	 */
	private JSONArray stores;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires requestWindowFeature to come before setContentView, and here the layout
		// is set before super.onCreate runs.
		setContentView(R.layout.grid_view_detail);
		super.onCreate(savedInstanceState);

		Bundle arguments = this.getIntent().getExtras();
		// The same key is sent with both the detail request and the favourite request.
		this.uuKey = arguments.getString("uukey");
		brand = (TextView) this.findViewById(R.id.brand);
		artno = (TextView) this.findViewById(R.id.artno);
		price = (TextView) this.findViewById(R.id.price);
		color = (TextView) this.findViewById(R.id.color);
		title = (TextView) this.findViewById(R.id.title_desc);
		shopListView = (ListView) findViewById(R.id.shop_list);
		// Attached while shops is still null, so getCount gives zero rows until setValue assigns
		// the array.
		shopListView.setAdapter(new shopAdapter(this));

		shopListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// The tapped shop's coordinates and id go to MerchantRelatedActivity with type
					// 3, the id as a string under "uuid"; a JSON error drops the tap without any
					// message.
					double lon = shops
							.getJSONObject(position).getDouble(
									"longitude");
					double lat = shops.getJSONObject(position).getDouble(
							"latitude");
					int id = shops.getJSONObject(position).getInt(
							"shop_id");
					Bundle bundle = new Bundle();
					bundle.putString("uuid", id + "");
					bundle.putDouble("lat", lat);
					bundle.putDouble("lon", lon);
					bundle.putInt("type", 3);
					Intent intent = new Intent(ShoesDetailActivity.this,
							MerchantRelatedActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
				}
			}

		});

		favButton = (Button) this.findViewById(R.id.detail_fav_button);
		shareButton = (Button) this.findViewById(R.id.detail_share_button);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is shared until the stores have loaded, nor for an item without stores.
				if (stores == null)
					return;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				try {
					intent.putExtra(Intent.EXTRA_TEXT, "我通过【搜鞋客】发现一双不错的鞋子:"
							+ stores.getJSONObject(0).getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}

		});

		favButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the user is sent to the login screen and this page is closed, so
				// nothing is collected.
				User user = new User(ShoesDetailActivity.this);
				if (!user.isLogin()) {
					Intent itemp = new Intent();
					itemp.setClass(ShoesDetailActivity.this, UserLogin.class);
					startActivity(itemp);
					Toast.makeText(ShoesDetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					ShoesDetailActivity.this.finish();
				} else {
					// The request runs off the main thread; only the Toast work is posted back
					// through the handler, because toasts must be shown from the main thread.
					new Thread(new Runnable() {
						public void run() {
							HashMap<String, String> toDealMap = new HashMap<String, String>();
							// The user id and the shoe key are the two request parameters; a
							// network or parse error is only printed, and no toast appears.
							toDealMap.put("user_id", new User(
									ShoesDetailActivity.this).getUserId());
							toDealMap.put("uukey", uuKey);
							Bundle bundles = HttpUtil
									.GetParserBundle(toDealMap,ShoesDetailActivity.this);
							try {
								final String resp = HttpUtil
										.httpContent(
												"http://api.shoefinder.example//shoefinder/phone/collect.jsp",
												bundles, ShoesDetailActivity.this);
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Success is any response containing "true"; otherwise the
										// text after the first "|", if any, is shown, e.g.
										// "false|msg" shows "msg".
										if (resp.contains("true")) {
											Toast.makeText(
													ShoesDetailActivity.this,
													"收藏成功", Toast.LENGTH_SHORT)
													.show();
										} else {
											if (resp.split("\\|").length > 1)
												Toast.makeText(
														ShoesDetailActivity.this,
														resp.split("\\|")[1],
														Toast.LENGTH_SHORT).show();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		// The dialog is cancelable, so the user can dismiss it while the request is still running.
		startProgressDialog();
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取返回值
				setValue();
				updateView();
				stopProgressDialog();
			}
		}).start();

	}

	/**
	 * Fills every widget from the loaded fields on the main thread; it runs once, after setValue,
	 * and fills nothing when the load failed before the prices were read.
	 */
	protected void updateView() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (minPrice == null)
					return;
				// Prices are compared as strings: min "199" and max "299" show a range, while
				// equal values show a single price.
				if (!minPrice.equals(maxPrice))
					price.setText("价格： " + minPrice + " - " + maxPrice);
				else
					price.setText("价格： " + minPrice);
				brand.setText("品牌： " + m_brand);
				artno.setText("货号： " + arno);
				color.setText("款式： " + style);
				if (titleString != null) {
					// Spaces are removed first, then a title longer than 21 characters is cut to
					// its first 20; a title of exactly 21 characters is kept whole inside the
					// brackets.
					titleString = titleString.replaceAll(" ", "");
					String tmpTitle = "【"
							+ (titleString.length() > 21 ? titleString
									.substring(0, 20) : titleString) + "】";
					title.setText(tmpTitle);
				}

				g = (Gallery) findViewById(R.id.detail_gallery);
				// Each URL is paired with an empty second string, which is the row shape
				// ImageAdapter receives here.
				ArrayList<String[]> adImageMap = new ArrayList<String[]>();
				for (int i = 0; i < images.size(); ++i) {
					adImageMap.add(new String[] { images.get(i), "" });
				}
				g.setAdapter(new ImageAdapter(ShoesDetailActivity.this,
						adImageMap, "detail"));
				g.setFocusable(true);
				g.setFocusableInTouchMode(true);

				g.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Opens the larger picture dialog positioned at the tapped image.
						ShowPicDialog show = new ShowPicDialog(
								ShoesDetailActivity.this, arg2);
						show.show();
					}

				});
				// Each list's height is set from its rows once its adapter can see the loaded
				// data.
				ListViewUtility.setListViewHeightBasedOnChildren(shopListView);
				ListView detailStoreList = (ListView) findViewById(R.id.merchant_list);
				detailStoreList
						.setAdapter(new storeAdapter(ShoesDetailActivity.this));
				ListViewUtility.setListViewHeightBasedOnChildren(detailStoreList);
				detailStoreList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						// On Wi-Fi a store opens at once if "is_shelf" is "1", and otherwise an
						// off-shelf notice is shown. On other networks a data-use warning is shown
						// first, and "continue" opens the URL without checking "is_shelf".
						if (ProNetworkManager
								.checkWifi(ShoesDetailActivity.this)) {
							try {
								if (stores.getJSONObject(position).getString("is_shelf").equals("1")){
									HashMap<String, String> eventHashMap = new HashMap<String, String>();
									// The analytics event is recorded before the browser is
									// opened, on both paths that open a store.
									eventHashMap.put(EventStat.ONLINE_PLATFORM, EventStat.ONLINE_BUSINESS);//在线商家拔出
									MobclickAgent.onEvent(ShoesDetailActivity.this,EventStat.EVENT_ID, eventHashMap);	
									
								openUrl(position);
								}else {
									Dialog dia=new AlertDialog.Builder(ShoesDetailActivity.this)
									.setTitle("注意")
									.setMessage(
												"亲，此商品已经下架了哦，看看其他的吧~"
											)
									.setNegativeButton("返回",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												return;
											}
										}).create();

										dia.show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Dialog dia=new AlertDialog.Builder(ShoesDetailActivity.this)
							
							.setTitle("注意")
							.setMessage(
										"检测出您正在使用非WIFI网络,浏览商品原始网页将会产生较大流量,\n是否继续?"
									)
							.setPositiveButton("继续",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										HashMap<String, String> eventHashMap = new HashMap<String, String>();
										eventHashMap.put(EventStat.ONLINE_PLATFORM, EventStat.ONLINE_BUSINESS);//在线商家拔出
										MobclickAgent.onEvent(ShoesDetailActivity.this,EventStat.EVENT_ID, eventHashMap);	
										openUrl(position);
									}
								})
								.setNegativeButton("返回",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												return;
											}
										}).create();

								dia.show();
						}
					}

					// Opens the store's "url" with whatever app handles ACTION_VIEW for it; a
					// missing "url" key is only printed.
					private void openUrl(int pid) {
						String url;
						try {
							url = stores.getJSONObject(pid).getString("url");
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on the worker thread and posts the shoe key to the detail endpoint. The response is
	 * parsed twice, once for its "shoes" object and once for the top-level arrays. Fields are
	 * assigned in order, so a failure partway keeps the earlier ones: a missing "all_img" leaves
	 * the prices and brand set, and updateView still shows them.
	 */
	private void setValue() {
		HashMap<String, String> toDealMap = new HashMap<String, String>();
		toDealMap.put("uukey", uuKey);
		Bundle bundles = HttpUtil.GetParserBundle(toDealMap,this);
		try {
			String resp = HttpUtil.httpContent(
					"http://api.shoefinder.example//shoefinder/phone/detail.jsp",
					bundles,this);
			JSONObject jsonobjects = new JSONObject(resp).getJSONObject("shoes");
			arno = jsonobjects.getString("arno");
			titleString = jsonobjects.getString("title");
			m_brand = jsonobjects.getString("brand");
			storeNum = jsonobjects.getString("store_num");
			maxPrice = jsonobjects.getString("max_price");
			minPrice = jsonobjects.getString("min_price");
			detailId = jsonobjects.getString("id");
			JSONArray imagesArray = jsonobjects.getJSONArray("all_img");
			for (int i = 0; i < imagesArray.length(); ++i) {
				// Each image entry is cast to String, so a non-string element throws and ends the
				// parse at that point.
				images.add((String) imagesArray.get(i));
			}
			style = jsonobjects.getString("style");
			JSONObject jsonobjects2=new JSONObject(resp);
			if(!jsonobjects2.isNull("stores")){
				stores= jsonobjects2.getJSONArray("stores");
			}else{
				stores=null;
			}
			if (!jsonobjects2.isNull("shoeShop")) {
				shops = jsonobjects2.getJSONArray("shoeShop");
				// The visibility change is posted because this method runs off the main thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						shopListView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				shops=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			stores=null;
			shops=null;
		}
	}

	/**
	 * The dialog is reused if one exists; stopProgressDialog clears the field, so a later call
	 * builds a new one.
	 */
	private void startProgressDialog() {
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

	/**
	 * Holds row views for both adapters, and each adapter fills only the fields its own row layout
	 * has.
	 */
	public static class ViewHolder {
		public ImageView list_item_image;
		public TextView list_item_name;
		public TextView hPriceFare;
		public TextView hPaymentWay;
		public TextView telview;
		public ImageView starts_bar;
		public RelativeLayout teLayout;
	}

	private class shopAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private ViewHolder holder;
		/**
		 * One number, read from the stored user's shop phone, is shown and dialled for every shop
		 * row rather than a number per shop.
		 */
		private String phone;

		public shopAdapter(Context context) {
			User user = new User(context);
			phone=user.getShopTel();

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shops == null ? 0 : shops.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (shops == null)
				return null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.detail_shop_item, null);
			}
			holder = new ViewHolder();
			holder.list_item_image = (ImageView) convertView
					.findViewById(R.id.merchant_image);
			holder.telview = (TextView) convertView.findViewById(R.id.tel);
			holder.telview.setText(phone);
			holder.telview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					   // Dialling starts only for a non-empty number.
					   if(phone !=null&&!"".equals(phone)){
					   startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phone)));
					   }
				}
			});

			holder.list_item_name = (TextView) convertView
					.findViewById(R.id.merchant_name);
			holder.hPriceFare = (TextView) convertView
					.findViewById(R.id.price_fare);
			holder.hPaymentWay = (TextView) convertView
					.findViewById(R.id.open_time);
			holder.starts_bar = (ImageView) convertView
					.findViewById(R.id.stars_bar);
			try {
				holder.list_item_name.setText(shops.getJSONObject(position)
						.getString("name"));
				holder.hPriceFare.setText(Html.fromHtml("<font color='red'>价格: "
						+ shops.getJSONObject(position).getString("price")
						+ "</font>"));
				String opentime = shops.getJSONObject(position).getString(
						"open_time");
				// org.json returns the text "null" for a JSON null, so that text counts as missing
				// just like an empty value; any other opening time longer than 10 characters is
				// cut to 10.
				if (opentime == null || opentime.equals("") || opentime.equals("null")){
					opentime= "暂无营业时间信息";
					}else{
						if( opentime.length()>10){
						opentime= opentime.substring(0,10);
						}
					}
					holder.hPaymentWay.setText("营业时间: " + opentime);
					int num = 0;
					// The rating is total divided by num in integer division: total 14 and num 3
					// give 4, so four stars. A num of 0 leaves 0, and that, like any result
					// outside 1 to 5, falls to one star; num is then reused to hold the drawable
					// id.
					if (shops.getJSONObject(position).getInt("num") != 0) {// 判断商家评价数为0
						num = shops.getJSONObject(position).getInt("total")
								/ shops.getJSONObject(position).getInt("num");
					}
					switch (num) {
					case 1:
						num = R.drawable.one_star;
						break;
					case 2:
						num = R.drawable.two_stars;
						break;
					case 3:
						num = R.drawable.three_stars;
						break;
					case 4:
						num = R.drawable.four_stars;
						break;
					case 5:
						num = R.drawable.five_stars;
						break;
					default:
						num = R.drawable.one_star;
						break;
				}
				holder.starts_bar.setImageResource(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.list_item_image.setImageBitmap(BitmapUtil
					.readBitmapFromResource(ShoesDetailActivity.this,
							getResources(), R.drawable.store_icon));
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Copied from the response's "id" and "store_num" fields in setValue.
	 */
	private String detailId;
	private String storeNum;

	private class storeAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private ViewHolder holder;

		public storeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return stores == null ? 0 : stores.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (stores == null)
				return null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.detail_merchant_item,
						null);
			}
			holder = new ViewHolder();
			holder.list_item_image = (ImageView) convertView
					.findViewById(R.id.category_image);
			holder.list_item_name = (TextView) convertView
					.findViewById(R.id.category_name);
			holder.hPriceFare = (TextView) convertView
					.findViewById(R.id.price_fare);
			holder.hPaymentWay = (TextView) convertView
					.findViewById(R.id.payment_way);

			try {
				String name = stores.getJSONObject(position).getJSONObject("store").getString("name");
				// An off-shelf store ("is_shelf" "0") shows only its name and the off-shelf
				// marker, with the price and payment rows hidden.
				if (stores.getJSONObject(position).getString("is_shelf").equals("0")) {
					// Math.min lets names shorter than two characters pass whole, for example a
					// one-character name.
					holder.list_item_name.setText(name.substring(0, Math.min(2, name.length())));
					holder.hPriceFare.setVisibility(View.GONE);
					holder.hPaymentWay.setVisibility(View.GONE);
					convertView.findViewById(R.id.xiajia).setVisibility(View.VISIBLE);
				}else {
				holder.list_item_name.setText(name.substring(0, Math.min(2, name.length())));
				String faret = stores.getJSONObject(position)
						.getJSONObject("store").getString("fare");
				String price = stores.getJSONObject(position)
						.getString("sprice");
				// Missing values become the placeholder text, and a fare over 6 characters is cut
				// to 6 plus "...".
				if (faret == null || faret.equals("null")|| faret.equals(""))
					faret = "暂无";
				if (price == null || price.equals("null")|| price.equals(""))
					price = "暂无";
				if (faret.length() > 6)
					faret = faret.substring(0, 6) + "...";
					holder.hPriceFare.setText(Html
							.fromHtml("<font color='red'>价格: " + price
									+ "</font>\n  邮费: " + faret));
					String payway = stores.getJSONObject(position)
							.getJSONObject("store").getString("payment");
					if (payway == null || payway.equals("null") || payway.equals(""))
						payway = "暂无";
					// A payment text of 8 or more characters is cut to 8, and "..." is appended in
					// every case, so "abc" shows as "abc...".
					holder.hPaymentWay
							.setText("支付方式: "
									+ (payway.length() >= 8 ? payway.substring(
											0, 8) : payway) + "...");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.list_item_image.setImageBitmap(BitmapUtil
					.readBitmapFromResource(ShoesDetailActivity.this,
							getResources(), R.drawable.store_icon));
			convertView.setTag(holder);
			return convertView;
		}
	}

	@Override
	protected void onStart() {

		// Logged on every onStart, so coming back to this page from another screen records the
		// view again.
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.SHOES_DETAIL, EventStat.SHOES_DETAIL_PAGE);//鞋详情被拔出
		MobclickAgent.onEvent(this,EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}

	@Override
	protected void finishActivity() {
		finish();
	}

	/**
	 * Full-width picture viewer over the same images list that the page gallery uses.
	 */
	class ShowPicDialog extends Dialog {
		private Gallery picGallery;
		private int index;

		public ShowPicDialog(Context context, int index) {
			super(context, R.style.dialog);
			this.index = index;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.show_pic_dialog);

			picGallery = (Gallery) super.findViewById(R.id.pic_gallery);
			// The window is sized from the display, 90% wide and 50% high: a 1080×1920 screen
			// gives 972×960.
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.width = (int) (0.9 * display.getWidth());
			layoutParams.height = (int) (0.5 * display.getHeight());
			getWindow().setAttributes(layoutParams);
			ArrayList<String[]> adImageMap = new ArrayList<String[]>();
			for (int i = 0; i < images.size(); ++i) {
				adImageMap.add(new String[] { images.get(i), "" });
			}
			picGallery.setAdapter(new ImageAdapter(ShoesDetailActivity.this,
					adImageMap, "bigPic1"));
			// Starts on the image that was tapped in the page gallery.
			picGallery.setSelection(index);
			/* close the dialog when touched outside it */
			this.setCanceledOnTouchOutside(true);
		}

	}
	
}
