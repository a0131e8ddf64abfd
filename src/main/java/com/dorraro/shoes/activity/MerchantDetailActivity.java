/*
 * Shows one merchant's detail page, identified by the "uuid" intent extra: profile, average-star
 * image, contact rows, comment list, and buttons to follow or unfollow the shop and to post a
 * comment. onCreate starts a worker thread that fetches and parses the merchant JSON into the
 * shared shop field, then updateView posts the results to the UI through the main-thread handler.
 * Comment and follow actions also call the server off the main thread and post their outcome back
 * through the same handler. The progress dialog is created on demand and discarded on stop, so
 * every start builds a new one.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.shoes.adapter.CommentAdapter;
import com.dorraro.shoes.adapter.ImageTextAdapter;
import com.dorraro.shoes.bean.Comment;
import com.dorraro.shoes.bean.Shop;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.AsyncImageLoader;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.dorraro.shoes.utils.ListViewUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家介绍   
 * 
 */

@SuppressLint("SimpleDateFormat")
public class MerchantDetailActivity extends Activity {

	/**
	 * Created on the main thread, so every Runnable the worker threads post through it touches
	 * views safely.
	 */
	private Handler handler = new Handler();
	private String uuid;

	private TextView titleView;
	private TextView abstructView;
	private ListView listView;
	private ListView commentListView;
	
	private ImageView imageView;
	private ImageView starsImageView;
	private Button favButton;
	private Button commentButton;
	private TextView noCommentTextView;

	/**
	 * Filled by getDetail on the worker thread, read by updateView on the main thread, and its
	 * comment list is extended in place by submitComment.
	 */
	private Shop shop = new Shop();
	/**
	 * stars and commentText hold the last input that passed validation in doComment;
	 * submitComment's worker thread and its posted success block read them later.
	 */
	private int stars = 0;
	private String commentText;

	/**
	 * Null whenever no dialog is showing, because stopProgressDialog clears it;
	 * startProgressDialog then builds a fresh one.
	 */
	private CustomProgressDialog progressDialog = null;

	private Map<String, String> eventMap = new HashMap<String, String>();

	/**
	 * Mirrors whether the user follows this shop: set from the server's interest flag in
	 * updateView, flipped after a successful doCared request, and used to choose which endpoint
	 * doCared calls.
	 */
	private boolean care;
	private AsyncImageLoader imageLoader;

	/**
	 * Icon order must match the items array built in updateView: phone, open time, address.
	 */
	private int[] itemPicId = { R.drawable.merchant_call,
			R.drawable.mercahnt_time,
			R.drawable.merchant_address,};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 实现无标题栏功能
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_detail_activity);
		// The extra must be present; uuid goes into every request URL or body in this class.
		uuid = getIntent().getExtras().getString("uuid");
		super.onCreate(savedInstanceState);
		imageView = (ImageView) findViewById(R.id.merchant_imageview);
		titleView = (TextView) findViewById(R.id.merchant_name_textview);
		starsImageView = (ImageView) findViewById(R.id.stars_bar);
		noCommentTextView = (TextView)findViewById(R.id.no_comment_text);
		abstructView = (TextView) findViewById(R.id.merchant_abstruct);
		listView = (ListView) findViewById(R.id.merchant_intro_listview);
		commentListView = (ListView)findViewById(R.id.comment_listview);
		favButton = (Button) findViewById(R.id.detail_fav_button);
		commentButton = (Button)findViewById(R.id.comment_button);
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCared();
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				doComment();
			}
		});
		// Blocks the screen until the first load ends; the worker thread dismisses it on both
		// success and failure.
		startProgressDialog("数据提交中...");
		progressDialog.setCancelable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row 0 is the phone row because of the items order in updateView; a null or empty
				// phone makes the tap do nothing.
				if (position == 0) {
					String phoneNum = shop.getPhone();
					if (phoneNum != null && !"".equals(phoneNum))
						startActivity(new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + shop.getPhone())));
					} 
			}
		});
		
		imageLoader = new AsyncImageLoader(this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loaded = false;
				try {
					// Any exception other than those getDetail catches itself lands in the catch
					// below, which still dismisses the dialog and leaves loaded false.
					loaded = getDetail();
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
				}
				if (loaded)
					updateView();
			}
		}).start();
	}

	/**
	 * Sends the device and user ids, parses the "shop" object into shop, and returns true only if
	 * every step succeeds. Each field is read with a strict getter, so one missing key throws
	 * JSONException, which leads to showError and false. It also records an analytics event
	 * carrying the shop name and stores the phone number in User.
	 */
	private boolean getDetail() {
		String url = "http://inapi.shoes.example/api/phone/mch/detail_"
				+ uuid + ".jsp";
		try {
			User user = new User(this);
			Map<String,String> toDealMap = new HashMap<String,String>();
			toDealMap.put("device_id", user.getDeviceId());
			toDealMap.put("user_id", user.getUserId());
			Bundle bundle = HttpUtil.GetParserBundle(toDealMap, this);
			String resp = HttpUtil.httpContent(url,bundle,this);
			JSONObject jsonObj = new JSONObject(resp);
			JSONObject shopItems = jsonObj.getJSONObject("shop");
			LinkedList<Comment> commentList = new LinkedList<Comment>();
			shop.setId(shopItems.getInt("id"));
			shop.setAddress(shopItems.getString("address"));
			shop.setLat(shopItems.getDouble("lat"));
			shop.setLon(shopItems.getDouble("lon"));
			shop.setName(shopItems.getString("name"));
			shop.setLogo(shopItems.getString("logo"));
			shop.setNotice(shopItems.getString("notice"));
			shop.setNum(shopItems.getInt("num"));
			shop.setTotal(shopItems.getInt("total"));
			shop.setOpen_time(shopItems.getString("open_time"));
			shop.setPhone(shopItems.getString("phone"));
			user.setShopTel(shopItems.getString("phone"));
			shop.setSummary(shopItems.getString("summary"));
			shop.setInterest(shopItems.getBoolean("interest"));
			shop.setCommented(shopItems.getBoolean("commented"));
			JSONArray commentArray = shopItems.getJSONArray("list");
			eventMap.put(EventStat.NEARBY_MERCHAT, shop.getName());
			MobclickAgent.onEvent(this, EventStat.EVENT_ID, eventMap);
			// Null array entries are skipped; every other entry must carry all five comment keys
			// or the whole load fails.
			for (int j = 0; j < commentArray.length(); j++) {
				if (commentArray.get(j) != null) {
					JSONObject commentObj = commentArray.getJSONObject(j);
					Comment comment = new Comment();
					comment.setId(commentObj.getInt("id"));
					comment.setMessage(commentObj.getString("message"));
					comment.setReply(commentObj.getString("reply"));
					comment.setTime(commentObj.getString("time"));
					comment.setScore(commentObj.getInt("score"));
					commentList.add(comment);
				}
			}
			shop.setList(commentList);
			return true;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions; the error toast and the dialog
		// dismissal are posted to the main thread.
		showError();
		return false;
	}

	/**
	 * Opens the comment dialog. Submit rejects a zero rating or blank text with a toast and leaves
	 * the dialog open; only input that passes both checks is stored and sent.
	 */
	private void doComment() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.comment_item_layout,null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		Button cancle = (Button) view.findViewById(R.id.cancle_comment_button);
		Button comment = (Button) view.findViewById(R.id.do_comment_button);
		final EditText editText = (EditText) view.findViewById(R.id.comment_edit);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ratingBar.getProgress() == 0) {
					Toast.makeText(MerchantDetailActivity.this, "亲，给颗星吧~",
							Toast.LENGTH_SHORT).show();
				} else if (editText.getText().toString().trim().equals("")) {
					Toast.makeText(MerchantDetailActivity.this, "亲，多少写两句吧~",
							Toast.LENGTH_SHORT).show();
				} else {
					stars = ratingBar.getProgress();
					// The blank check trims, but the stored text keeps its original spacing.
					commentText = editText.getText().toString();
					dialog.dismiss();
					submitComment();
				}
			}
		});
	}
	
	/**
	 * Posts the score and text, with the merchant id both in the URL and in the body. Any response
	 * containing "true" counts as success.
	 */
	private void submitComment(){
		startProgressDialog("数据提交中...");
		progressDialog.setCancelable(true);
		new Thread(new Runnable(){
			@Override
			public void run(){
				User user = new User(MerchantDetailActivity.this);
				String url = "http://inapi.shoes.example/api/phone/mch/comment_" + uuid + ".jsp";
				Map<String,String> toDealMap = new HashMap<String,String>();
				toDealMap.put("id",uuid);
				toDealMap.put("user_id", user.getUserId());
				toDealMap.put("device_id", user.getDeviceId());
				toDealMap.put("score", stars + "");
				toDealMap.put("content", commentText);
				Bundle bundle = HttpUtil.GetParserBundle(toDealMap, MerchantDetailActivity.this);
				try{
					final String resp = HttpUtil.httpContent(url,bundle,MerchantDetailActivity.this);
					handler.post(new Runnable(){
						@Override
						public void run(){
							// On success the comment is echoed locally instead of reloading:
							// prepended with id 0, an empty reply and the current time as
							// "yyyy-MM-dd HH:mm:ss".
							if(resp.contains("true")){
								LinkedList<Comment> list = shop.getList();
								if (list == null) {
									list = new LinkedList<Comment>();
									shop.setList(list);
								}
								Comment comment = new Comment();
								comment.setId(0);
								comment.setScore(stars);
								comment.setMessage(commentText);
								comment.setReply("");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String now = sdf.format(new Date());
								comment.setTime(now);
								list.addFirst(comment);
								// updateView below builds a new CommentAdapter anyway; the notify
								// only refreshes the existing adapter until that post runs.
								if (commentListView.getAdapter() != null)
									((CommentAdapter) commentListView.getAdapter()).notifyDataSetChanged();
								updateView();
								stopProgressDialog();
								// Hidden so the user cannot comment again, as updateView does when
								// the server reports commented.
								commentButton.setVisibility(View.GONE);
								Toast.makeText(MerchantDetailActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
							}else{
								stopProgressDialog();
								// A failure response is expected as "status|message"; the text
								// after the first "|" is shown, so "false|already commented" shows
								// "already commented".
								Toast.makeText(MerchantDetailActivity.this, resp.split("\\|")[1], Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}catch(ConnectTimeoutException e){
					e.printStackTrace();
					showError();
				}catch(ClientProtocolException e){
					e.printStackTrace();
					showError();
				}catch(URISyntaxException e){
					e.printStackTrace();
					showError();
				}catch(IOException e){
					e.printStackTrace();
					showError();
				}
			}
		}).start();
	}

	/**
	 * Picks the cancel or add endpoint from the current value of care. The label and care change
	 * only after a response containing "true", so a failed request leaves both as they were.
	 */
	private void doCared() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				if (care) {
					url = "http://inapi.shoes.example/api/phone/mch/interest_cancel.jsp";
				} else {
					url = "http://inapi.shoes.example/api/phone/mch/interest_add.jsp";
				}
				User user = new User(MerchantDetailActivity.this);
				Map<String,String> toDealMap = new HashMap<String,String>();
				toDealMap.put("id",uuid);
				toDealMap.put("user_id", user.getUserId());
				toDealMap.put("device_id", user.getDeviceId());
				Bundle bundle = HttpUtil.GetParserBundle(toDealMap, MerchantDetailActivity.this);
				try{
					final String resp = HttpUtil.httpContent(url,bundle,MerchantDetailActivity.this);
					handler.post(new Runnable(){
						@Override
						public void run(){
							if(resp.contains("true")){
								Toast.makeText(MerchantDetailActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
								if (care) {
									favButton.setText("关注");
									// In either branch this simply inverts care, matching the
									// label just set.
									care = !care?true:false;
								} else {
									favButton.setText("取消关注");
									care = !care?true:false;
								}
							}else{
								Toast.makeText(MerchantDetailActivity.this, resp.split("\\|")[1], Toast.LENGTH_SHORT).show();
							}
						}
					});
				}catch(ConnectTimeoutException e){
					e.printStackTrace();
					showError();
				}catch(ClientProtocolException e){
					e.printStackTrace();
					showError();
				}catch(URISyntaxException e){
					e.printStackTrace();
					showError();
				}catch(IOException e){
					e.printStackTrace();
					showError();
				}
			}
		}).start();
	}

	private void updateView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty comment list shows the empty-state label instead.
				if(shop.getList() == null || shop.getList().size() == 0){
					noCommentTextView.setVisibility(View.VISIBLE);
				}else{
					noCommentTextView.setVisibility(View.GONE);
				}
				// Runs after every updateView call, so care and the label are reset from the
				// server flag, including after a comment is posted.
				if(shop.isInterest()){
					care = true;
					favButton.setText("取消关注");
				}else{
					care = false;
					favButton.setText("关注");
				}
				if(shop.isCommented()){
					commentButton.setVisibility(View.GONE);
				}
				// The star image comes from the integer average total / num: total 14 with num 3
				// gives 4, so four_stars. An average of 0 or above 5, or num 0, falls back to
				// one_star.
				int resourece = R.drawable.one_star;
				if(shop.getNum() != 0){
					switch(shop.getTotal() / shop.getNum()){
						case 1:resourece = R.drawable.one_star;break;
						case 2:resourece = R.drawable.two_stars;break;
						case 3:resourece = R.drawable.three_stars;break;
						case 4:resourece = R.drawable.four_stars;break;
						case 5:resourece = R.drawable.five_stars;break;
						default : resourece = R.drawable.one_star;break;
					}
				}
				starsImageView.setImageResource(resourece);
				// Loads the logo asynchronously; a null bitmap leaves the current image unchanged.
				imageLoader.loadDrawable("http://img.shoes.example/"+shop.getLogo(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
				titleView.setText(shop.getName());
				abstructView.setText(shop.getSummary());
				String[] items = {shop.getPhone(),shop.getOpen_time(),shop.getAddress()};
				listView.setAdapter(new ImageTextAdapter(MerchantDetailActivity.this, items, 
												itemPicId, R.layout.merchant_intro_item));
				commentListView.setAdapter(new CommentAdapter(shop.getList(), MerchantDetailActivity.this));
				// Sets each list's height from its rows so every row is laid out; this must follow
				// setAdapter, which supplies the rows measured.
				ListViewUtility.setListViewHeightBasedOnChildren(listView);
				ListViewUtility.setListViewHeightBasedOnChildren(commentListView);
			}
		});
	}

	/**
	 * Used from worker threads, so both the dismissal and the toast are posted to the main thread.
	 */
	private void showError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopProgressDialog();
				Toast.makeText(MerchantDetailActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Clearing the field lets the next startProgressDialog build a new dialog with its own
	 * message.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Logs a merchant-info analytics event each time the screen becomes visible, not only on first
	 * creation.
	 */
	@Override
	protected void onStart() {
		HashMap<String, String> eventHashMap = new HashMap<String, String>();
		eventHashMap.put(EventStat.MERCHAT_INFO, EventStat.SHOP_INFO);
		MobclickAgent.onEvent(MerchantDetailActivity.this, EventStat.EVENT_ID, eventHashMap);
		super.onStart();
	}
	@Override
	protected void onDestroy(){
		System.gc();
		super.onDestroy();
	}

}
