/*
 * Shows shoe search results in a three-column grid and lets the user filter them, search for
 * similar shoes or open details. onCreate copies the intent extras for the mode named by
 * "listshowtype" into fields. getDataThread then runs getList on a worker thread: getList writes
 * request parameters into toDealMap, posts them, and parses the shoes into list and the filter
 * groups into groupArray/childArray. updateView then binds the results on the UI thread through
 * handler. Choosing a filter adds an entry to toDealMap and reloads; the first back press after
 * that removes it and reloads again.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorraro.shoes.R;
import com.dorraro.shoes.adapter.ExpandableAdapter;
import com.dorraro.shoes.adapter.MyImageAndTextListAdapter;
import com.dorraro.shoes.base.OptionsMenuActivity;
import com.dorraro.shoes.bean.ImagesBean;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.ActivityManager;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.SocketTimeoutException;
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

public class ShowSearchListActivity extends OptionsMenuActivity {
	private Button similarButton;
	private Button detailButton;
	private Button cancelButton;
	private PopupWindow mPopupWindow;
	/**
	 * Index of the last tapped grid cell, stored before showAppMenu; the menu buttons read it when
	 * clicked.
	 */
	private int position;
	private ExpandableListView expandableList;
	private MyImageAndTextListAdapter listAdapter;
	/**
	 * Maps a grid position, as a decimal string, to the shoe's uukey; replaced on every getAdapter
	 * call so it matches the current list.
	 */
	private HashMap<String,String> idUuKeyMap;
	private MyImageAndTextListAdapter adapter;
	private Handler handler;
	private String keywords;
	private List<List<String>> childArray;
	private List<String> groupArray;
	private String source;
	private String uukey;
	private String actionPath;
	private String pathType;
	private String type;
	private String imageUrl;
	private String original;
	private String listShowType;
	private String categoryType;
	private String categoryStyle;
	/**
	 * Request parameters shared by every load; it is never cleared, so mode parameters and chosen
	 * filters stay in it until removed.
	 */
	private HashMap<String,String> toDealMap;
	private List<ImagesBean> list;
	private Bundle bundle;
	private GridView gv;
	/**
	 * from and to give the result range 0..210 sent in most modes.
	 */
	private final int from = 0;
	private final int to = 210;
	private CustomProgressDialog progressDialog = null;
	private final String xinpin ="http://api.shoes.example//shoes/phone/xinpin.jsp?from=0&to=210";
	/**
	 * getList sets this to false in new_products mode and true otherwise; updateView reads it to
	 * show or hide the filter button.
	 */
	private boolean setFilter = true;//代表是否显示过滤器
	/**
	 * True after a filter choice until the next back press undoes it, so only one back press
	 * reloads.
	 */
	private boolean getDataBeforeFilter = false;
	/**
	 * Group name of the most recently chosen filter, which is the only key onKeyDown removes.
	 */
	private String filterKeys = "";
	/**
	 * Starts as "1" and is only overwritten from the response's "total" field outside new_products
	 * mode, so the no-results toast appears only when the last total read was "0".
	 */
	private String total = "1";
	
	/**
	 * uukey to the item's "good" flag; the similar button allows a search only when the flag is
	 * "1".
	 */
	private final Map<String,String> isGood = new HashMap<String, String>();
	
	
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_search_list_activity);
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);	
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();	
		gv = (GridView)findViewById(R.id.shoes_list_gridview);
		// Created on the UI thread, so Runnables posted from worker threads run where views may be
		// touched.
		handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};
		// The extras must be present and hold "listshowtype"; a missing bundle or key throws here.
		bundle = getIntent().getExtras();
		listShowType = bundle.getString("listshowtype");
		original = bundle.getString("original");
		toDealMap = new HashMap<String,String>();
		if(listShowType.equals("text")){
			keywords = bundle.getString("keyword");
		}else if(listShowType.equals("image")){
			// "album" is sent to the server as "photograph"; any other source passes through, and
			// "graffiti" later picks a different upload call.
			String temp = bundle.getString("source");
			if(temp.equals("album")){
				source = "photograph";
			}else{
				source = temp;
			}
			actionPath = bundle.getString("actionPath");
			pathType = bundle.getString("pathType");
			type = bundle.getString("type");			
		}else if(listShowType.equals("similar")){
			uukey = bundle.getString("uukey");
		}else if(listShowType.equals("category")){
			categoryType = bundle.getString("type");
			categoryStyle = bundle.getString("style");
		}else if(listShowType.equals("home_navigation_single")){
			categoryType = bundle.getString("type");
			categoryStyle = bundle.getString("style");
		}else if(listShowType.equals("history")){
			type = bundle.getString("imageType");
			imageUrl = bundle.getString("url");
			source = listShowType;
		}

		// Modes without a branch above, such as "new_products", leave these fields null and rely
		// on getList's fixed request.
		tipsThread();
		getDataThread();		
	}
	/**
	 * @see 数据获取线程
	 */
	private void getDataThread(){
		// Shown on the calling thread; setCancelable lets the user dismiss it while the load goes
		// on.
		startProgressDialog();
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {	
				try {
					// Always passes false, so listShowType keeps the mode read in onCreate.
					list = getList(false);
					stopProgressDialog();
					if(total.equals("0")) {
						toastTip("暂无搜索结果,请尝试其他条件");						
					}else {
						updateView(gv);
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}
		}).start();
	}
	/**
	 * @see 更新界面，加载数据
	 */
	private  void updateView(final GridView gv1) {
		handler.post(new Runnable() {				
			public void run() {
				 // A fresh adapter per load also refreshes idUuKeyMap, keeping positions and
				 // uukeys in step after a filter reload.
				 adapter = getAdapter(); 
				 gv1.setAdapter(adapter);
				 gv1.setNumColumns(3);
				 gv1.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						setPosition(position);
				    	showAppMenu();
					}
				 });
				 // The title-bar button is relabelled as the filter button; it is hidden after a
				 // new_products load.
				 final Button filterButton = (Button)(findViewById(R.id.home_login_image));
				 filterButton.setText("筛选");
				if(setFilter) {
					filterButton.setVisibility(View.VISIBLE);
				}else {
					filterButton.setVisibility(View.GONE);
				}
				 filterButton.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						buildListviewDialog();
					}
				});
			}
		});
	}
	/**
	 * @see 开启Tips线程及超时线程
	 */
	private void tipsThread(){		
		new Thread(new Runnable() {			
			public void run() {
				try {
					// Sends message 0 after 200 ms, then a second thread sends message 1 another
					// 10 s later.
					Thread.currentThread().sleep(200);
					Message msg = new Message();
	    			msg.what = 0;  
	    			handler.sendMessage(msg);
					new Thread(new Runnable(){
						public void run() {
							try {
								Thread.currentThread().sleep(10000);
								Message msg = new Message();
				    			msg.what = 1;  
				    			handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}						
					}).start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}).start();	
	}

	/**
	 * Shows the filter groups in an expandable list inside a dialog.
	 */
	protected void buildListviewDialog() {
		final View categoryListView =  LayoutInflater.from(this).inflate(R.layout.expandable_list, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		final AlertDialog alertDia = builder.setView(categoryListView).setTitle("筛选").show();			
		expandableList = (ExpandableListView)categoryListView.findViewById(R.id.expandableList);	
		
		ExpandableAdapter expandableAdapter = new ExpandableAdapter(this);
	    expandableList.setAdapter(expandableAdapter);
	    expandableList.setOnChildClickListener(new OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Stores group name to chosen value, e.g. group "size" with child "38" puts
				// size=38. Picking the same group again overwrites the earlier value, then the
				// data reloads.
				toDealMap.put(groupArray.get(groupPosition), childArray.get(groupPosition).get(childPosition));
				filterKeys = groupArray.get(groupPosition);
				getDataThread();
				alertDia.dismiss();
				getDataBeforeFilter = true;
				return true;
			}
		});
	}

	/**
	 * @see 开始显示加载对话框
	 */
	private void startProgressDialog(){
		// Reuses an existing dialog; stopProgressDialog nulls the field, so each load after a stop
		// builds a new one.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据获取中...");
		}
		progressDialog.show();
	}

	/**
	 * @see 停止显示加载对话框
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Return the live lists, which getList clears and refills on each load outside new_products
	 * mode.
	 */
	public List<String> getGroupArray(){
		return groupArray;
	}
	public List<List<String>> getChildArray() {
		return childArray;
	}
	/**
	 * Assigns both listAdapter and idUuKeyMap from the current list; call only after list is
	 * loaded.
	 */
	private MyImageAndTextListAdapter getAdapter() {
		listAdapter = new MyImageAndTextListAdapter(this,list);
		idUuKeyMap = listAdapter.getIdUukeyMap();
		return listAdapter;
	}
	
	/**
	 * 
	 * @param isFilter 为 true 时以 list_filter 方式请求
	 */
	private List<ImagesBean> getList(boolean isFilter){
		// Builds the mode's parameters into toDealMap and performs the request. It returns parsed
		// shoes, or whatever was parsed before a handled exception, and an empty list after an
		// early failure.
		String url = "http://api.shoes.example//shoes/phone/list.jsp";
		String response;		
		List<ImagesBean> ls = new ArrayList<ImagesBean>();
		if(isFilter){
			listShowType = "list_filter";
		}
		if(listShowType.equals("text")){
			toDealMap.put("kwords", keywords);
			toDealMap.put("from",Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));
		}else if(listShowType.equals("image")){
			toDealMap.put("device_id", new User(this).getDeviceId());
			toDealMap.put("user_id", new User(this).getUserId());
			toDealMap.put("source", source);
			toDealMap.put("img_type",type);
			toDealMap.put("from",Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));
		}else if(listShowType.equals("similar")){
			toDealMap.put("uukey", uukey);
			toDealMap.put("from",Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));
		}else if(listShowType.equals("category")){
			toDealMap.put("style", categoryStyle);	
			if(categoryType.equals("男")||categoryType.equals("女")||categoryType.equals("童")){
				toDealMap.put("type", categoryType);
				toDealMap.put("from",Integer.toString(from));
				toDealMap.put("to", Integer.toString(to));
			}				
		}else if(listShowType.equals("home_navigation_single")){
			// When both values are non-empty, neither style nor type is added, only the range.
			if(categoryType.equals("")){
				toDealMap.put("style", categoryStyle);
			}else if(categoryStyle.equals("")){
				toDealMap.put("type", categoryType);
			}
			toDealMap.put("from",Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));		
		}else if(listShowType.equals("list_filter")){
		}else if(listShowType.equals("history")){
			toDealMap.put("device_id", new User(this).getDeviceId());
			toDealMap.put("user_id", new User(this).getUserId());
			toDealMap.put("source", source);
			toDealMap.put("img_type",type);
			toDealMap.put("img", imageUrl);
			toDealMap.put("from",Integer.toString(from));
			toDealMap.put("to", Integer.toString(to));
		}
		// Built before the mode check, so it is also built, and unused, in new_products mode.
		Bundle bundles = HttpUtil.GetParserBundle(toDealMap, this);
		try {	
			if(listShowType.equals("new_products")){
				// The range is part of the fixed request here; shoes come from "list" with
				// "list_img", and no filters or total are read.
				response = HttpUtil.httpContent(xinpin, this);				
				setFilter = false;
				JSONObject jsonobjects = new JSONObject(response);
				JSONArray jsonSortsArray = jsonobjects.getJSONArray("list");
				for(int i =0; i< jsonSortsArray.length();i++){
					// In org.json, JSONObject.NULL equals null, so this skips JSON null entries in
					// the array.
					if(!jsonSortsArray.get(i).equals(null)){
						JSONObject shoesItem = jsonSortsArray.getJSONObject(i);
						// Integer.valueOf normalises the minimum price, e.g. "0120" becomes "120".
						// With max "120" the label is "￥120"; with max "180" it is "￥120 - ￥ 180".
						// A non-integer price throws NumberFormatException, which is not caught in
						// this method.
						String minPrice = ""+Integer.valueOf(shoesItem.getString("price"));
						String maxPrice = shoesItem.getString("max_price");
						String price;
						if(minPrice.equals(maxPrice)){
							price = "￥"+minPrice;
						}else{
							price = "￥"+minPrice + " - ￥ " +maxPrice;
						}
						String brand = shoesItem.getString("brand");
						String uukey = shoesItem.getString("uukey");
						String imgUrl = shoesItem.getString("list_img");
						String txt = shoesItem.getString("title");
						ls.add(new ImagesBean(brand,uukey,imgUrl,price,"",txt));
						String is_good = shoesItem.getString("good");
						isGood.put(shoesItem.getString("uukey"), is_good);
					}
				}	
				return ls;
			}else{
				setFilter = true;
				if(listShowType.equals("image")){
					if(!source.equals("graffiti")){
						// Only the non-graffiti upload passes original.
						response = HttpUtil.httpImageUploadContent("http://api.shoes.example//shoes/phone/photograph.jsp", bundles, this, actionPath, original,pathType,this.getContentResolver());	
					}else{
						response = HttpUtil.httpImageUploadContent("http://api.shoes.example//shoes/phone/photograph.jsp", bundles, this, actionPath, pathType,this.getContentResolver());	
					}
				}else if(listShowType.equals("history")){
					response = HttpUtil.httpContent("http://api.shoes.example//shoes/phone/photograph.jsp", bundles, this);
				} else{
					response = HttpUtil.httpContent(url, bundles, this);
				}
				JSONObject jsonobjects = new JSONObject(response);
				// Read before the shoes are parsed, so a later JSON error leaves the new total in
				// place.
				total = jsonobjects.getString("total");
				JSONObject jsonSorts = jsonobjects.getJSONObject("shoes");
				JSONObject jsonSortFilter = jsonobjects.getJSONObject("sorts");
				JSONArray jsonSortsArray = jsonSorts.getJSONArray("shoes");
				for(int i =0; i< jsonSortsArray.length();i++){
					if(!jsonSortsArray.get(i).equals(null)){
						JSONObject shoesItem = jsonSortsArray.getJSONObject(i);
						String minPrice = ""+Integer.valueOf(shoesItem.getString("price"));
						String maxPrice = shoesItem.getString("max_price");
						String price;
						if(minPrice.equals(maxPrice)){
							price = "￥"+minPrice;
						}else{
							price = "￥"+minPrice + " - ￥ " +maxPrice;
						}
						String brand = shoesItem.getString("brand");
						String uukey = shoesItem.getString("uukey");
						String imgUrl = shoesItem.getString("imagePath");
						String txt = shoesItem.getString("title");
						ls.add(new ImagesBean(brand,uukey,imgUrl,price,"",txt));
						String is_good = shoesItem.getString("good");
						isGood.put(shoesItem.getString("uukey"), is_good);
					}
				}
				
				//通过list的方式来保存每个数组
				childArray.clear();
				groupArray.clear();
		        List<JSONObject> arrFilters = new ArrayList<JSONObject>();
		        List<String> arrStrings = new ArrayList<String>();
				
				// arrStrings and arrFilters grow together in the fixed order brand, heel, price,
				// size, style, type, so index j names the object at j; isNull covers both missing
				// and null keys.
				if(!jsonSortFilter.isNull("brand")){
					arrStrings.add("brand");
					arrFilters.add(jsonSortFilter.getJSONObject("brand"));
				}
				
				if(!jsonSortFilter.isNull("heel")){
					arrStrings.add("heel");
					arrFilters.add(jsonSortFilter.getJSONObject("heel"));
				}
				
				if(!jsonSortFilter.isNull("price")){
					arrStrings.add("price");
					arrFilters.add(jsonSortFilter.getJSONObject("price"));
				}
		
				if(!jsonSortFilter.isNull("size")){
					arrStrings.add("size");
					arrFilters.add(jsonSortFilter.getJSONObject("size"));
				}
				
				if(!jsonSortFilter.isNull("style")){
					arrStrings.add("style");
					arrFilters.add(jsonSortFilter.getJSONObject("style"));
				}
				
				if(!jsonSortFilter.isNull("type")){
					arrStrings.add("type");
					arrFilters.add(jsonSortFilter.getJSONObject("type"));
				}
				
		        //先对list里的每个JSONObject对象进行解析，解析出来的字符串加到groupArray，
		        //每个字符串所代表的JSONObject的值分析出来加到childArray
		        for(int j=0;j<arrFilters.size();j++){
		        	JSONObject tmpObj = arrFilters.get(j);
		            // groupArray and childArray are appended only inside this block, keeping their
		            // indexes aligned for onChildClick. A group whose values are all blank is
		            // still added, with an empty child list.
		            if(tmpObj.has("countBeans")){ 
		            	groupArray.add(arrStrings.get(j));
		                JSONArray tmp = tmpObj.getJSONArray("countBeans");	    
		                List<String> tmpArr = new ArrayList<String>();
		                for(int i=0;i<tmp.length();i++){
		            		if(!tmp.getJSONObject(i).getString("value").trim().equals("")){
		            			if(!arrStrings.get(j).equals("price")){
		            				tmpArr.add(tmp.getJSONObject(i).getString("value"));
		            			}else{
		            				// "[100 TO 200]" loses its whitespace to give "[100TO200]",
		            				// then its brackets, then TO becomes "-", giving "100-200";
		            				// that string is what a filter choice sends back.
		            				String replace = tmp.getJSONObject(i).getString("value").replaceAll("\\s", "").replace("[","").replace("]","").replace("TO", "-");
		            				tmpArr.add(replace);
		            			}
		            		}	
		                }
		                childArray.add(tmpArr);
		            }
		            
		        }
				return ls;
			}			
		} catch (ConnectTimeoutException e) {
			toastTipWithError("E40051");
			e.printStackTrace();
		} catch (JSONException e) {
			toastTipWithError("E40052");
			e.printStackTrace();		
		} catch (ClientProtocolException e) {
			toastTipWithError("E40053");
			e.printStackTrace();			
		} catch (URISyntaxException e) {
			toastTipWithError("E40054");
			e.printStackTrace();				
		} catch (SocketTimeoutException e) {
			toastTipWithError("E40055");
			e.printStackTrace();			
		} catch (IOException e) {
			toastTipWithError("E40056");
			e.printStackTrace();				
		}
		return ls;	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch on the activity itself as unhandled.
		return false;
	}
	
	
    /**
     * Prefixes the code with the generic network-error text.
     */
    protected void toastTipWithError(String toastStrings) {
    	this.toastTip("网络异常,请稍后再试 | "+toastStrings);
    }
    
	/**
	 * @see 显示Toast消息提示.
	 * @param toastStrings 需要显示的字符串.
	 */
	protected void toastTip(String toastStrings){
		final String t = toastStrings;
		// Posting through handler lets worker threads call this.
		handler.post(new Runnable() {			
		    public void run() {
		        Toast toast = Toast.makeText(ShowSearchListActivity.this,t, Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 150);
		        toast.show();
		    }
		});
	}
    /**
     * @see 显示下方菜单
     */
    private void showAppMenu()
    { 	
        // The popup is built once; its listeners read position when clicked, so reusing it still
        // acts on the latest tap.
        if (this.mPopupWindow == null)
        {  	
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View appMenuView = inflator.inflate(R.layout.menu_layout, null);
    	   	similarButton = (Button) appMenuView.findViewById(R.id.similar_button);
    	   	detailButton = (Button) appMenuView.findViewById(R.id.detail_button);
    	   	cancelButton = (Button) appMenuView.findViewById(R.id.cancel_button);
    	   	
    	   	similarButton.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					hideAppMenu();
					// Starts another instance of this activity in similar mode with the tapped
					// shoe's uukey when its flag is "1"; otherwise it only shows a toast.
					String uu = idUuKeyMap.get(Integer.toString(position));
					if(isGood.get(uu).equals("1")){
						Intent jump_intent = new Intent();
						jump_intent.setClass(ShowSearchListActivity.this, ShowSearchListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uukey",uu);
						bundle.putString("listshowtype", "similar");
						jump_intent.putExtras(bundle);
						startActivity(jump_intent);
						ActivityManager.removeActivity();
					}else{
						Toast toast = Toast.makeText(ShowSearchListActivity.this,"为了保证搜索质量，此图暂不支持以图搜图\n但是可以长点查看详细信息", Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 0);
				        toast.show();
					}
				}
			});
    	   	
    	   	detailButton.setOnClickListener(new OnClickListener() {   	   		
				public void onClick(View v) {
					hideAppMenu();
					// Opens the detail screen for the uukey at the tapped position.
					String uu = idUuKeyMap.get(Integer.toString(position));
					Intent jump_intent = new Intent();
					jump_intent.setClass(ShowSearchListActivity.this, ShoesDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uukey",uu);
					jump_intent.putExtras(bundle);
					startActivity(jump_intent);
				}
			});
    	   	
    	   	cancelButton.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {
					hideAppMenu();
				}
			});
    	   	
            // Full-screen and focusable with a transparent background, so the menu receives key
            // and touch input while it is shown.
            PopupWindow p = new PopupWindow(appMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            p.setFocusable(true);
            p.setAnimationStyle(R.style.PopupAnimation);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
            p.setBackgroundDrawable(dw); 
            p.showAtLocation((View) findViewById(R.id.search_list_layout), Gravity.BOTTOM, 0, 0);
            this.mPopupWindow = p;
            
        }
        else
        {
            this.mPopupWindow.showAtLocation((View) findViewById(R.id.search_list_layout)
                , Gravity.BOTTOM, 0, 0);
        }
    }
    
    
    private void hideAppMenu()
    {
        // Does nothing if the menu was never shown.
        if (this.mPopupWindow != null)
        {
            this.mPopupWindow.dismiss();
        }
    }
    
	/**
	 * @see 重写返回键处理事件，筛选后按返回键撤销筛选并重新加载.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key first dismisses the loading dialog.
		stopProgressDialog();
		// The first back press after a filter removes only the last chosen group and reloads;
		// returning false there skips the default back handling, so the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)&&getDataBeforeFilter) {
			toDealMap.remove(filterKeys);
			getDataThread();
			getDataBeforeFilter = false;
			return false;
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		// Logs a list-page view with Umeng analytics on every start.
		HashMap<String,String> eventHashMap = new HashMap<String,String>();
		eventHashMap.put(EventStat.SHOES_LIST, EventStat.SHOES_LIST_PAGE);
		MobclickAgent.onEvent(this, EventStat.EVENT_ID,eventHashMap);
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Dismisses the dialog so it does not outlive the visible activity.
		stopProgressDialog();
		super.onStop();
	}
	public void setPosition(int position) {
		this.position = position;
	}
	@Override
	protected void finishActivity() {
		finish();
	}
}
