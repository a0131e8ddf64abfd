/*
 * Shows a paged waterfall of trend items with a sliding category menu, and loads it in two phases.
 * The first AsyncHandle posts without a category; while loadCategory is true, its response fills
 * the menu from "cate". loadCategory then flips to false, and getWallFall is posted 100 ms later.
 * Every later request adds the selected cid and is parsed as a page of "list" items, each handed
 * to getFinalBitmap().display. current_page, perpage and total_page set the request offset and
 * decide whether enabled allows more loading. Choosing a menu entry resets them and restarts from
 * page 0.
 */
package com.dorraro.shoes.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorraro.shoes.adapter.TrendMenuAdapter;
import com.dorraro.shoes.base.BaseWaterFallActivity;
import com.dorraro.shoes.bean.TrendCategory;
import com.dorraro.shoes.bean.TrendItem;
import com.dorraro.shoes.ui.CustomProgressDialog;
import com.dorraro.shoes.utils.HttpUtil;
import com.dorraro.shoes.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrendWallActivity extends BaseWaterFallActivity {
	private SlidingMenu slidingMenu;
	private LinearLayout waterFallLayout;
	private ListView menuListView;
	
	private TextView Trend_category;
	private Button Trend_menu;
	private AsyncHandle asyncHandle;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private LinearLayout waterfall_container;
	private ArrayList<TrendCategory> categories = new ArrayList<TrendCategory>();
	private View aboveView,behindView;
	private TrendMenuAdapter menuAdapter;
	private List<TrendItem> items = new ArrayList<TrendItem>();
	/**
	 * Pages hold perpage items, and loading stops once current_page passes total_page.
	 */
	private int perpage = 30,selection = 0,itemCount=0,current_page = 0,total_page = 10,cid;
	private boolean loadCategory =true;
	private CustomProgressDialog progressDialog = null; 
	/**
	 * Lets the first completed task, the category load, skip dismissing the dialog, so the dialog
	 * stays up through the first item page.
	 */
	private boolean fistFlag=true;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trend_new_sliding_activity);
		initAboveView();
		initBehindView();
		initDialog();
		// The views that getPullRefreshScrollView and getLinearLayout return are built before
		// super.onCreate runs.
		super.onCreate(savedInstanceState);
		Trend_category = (TextView) super.findViewById(R.id.trend_category);
		Trend_menu = (Button)super.findViewById(R.id.return_home);
		Trend_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(slidingMenu.isMenuShowing()){
					slidingMenu.showContent();
				}else{
					slidingMenu.showMenu();
				}
			}
		});
		slidingMenu = (SlidingMenu)super.findViewById(R.id.slidingmenulayout);
		slidingMenu.setMenu(behindView);
		slidingMenu.setContent(aboveView); 
		slidingMenu.setMode(slidingMenu.LEFT);
		slidingMenu.setStatic(false);
		asyncHandle = new AsyncHandle("app/phone/pin/list.jsp", this, true);
		asyncHandle.execute();
		mHandler = new Handler();
	}

	private void initDialog(){
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("数据获取中...");
			progressDialog.setCancelable(false);
		}
	}
	
	private void initBehindView(){
		this.behindView = getLayoutInflater().inflate(R.layout.trend_category_menu, null);
		menuListView = (ListView)behindView.findViewById(R.id.trend_category_scroller);
		menuAdapter = new TrendMenuAdapter(this);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Resets paging and clears the shown items, then cancels the current task.
				// getWallFall only starts a task when none is running or the current one is
				// cancelled, so it can then load page 0 of the chosen category.
				Trend_category.setText(categories.get(position).getName());
				selection = position;
				itemCount = 0;
				current_page = 0;
				items.clear();
				removeAll();
				slidingMenu.showContent();
				asyncHandle.cancel(false);
				getWallFall();
			}
			
		});
		
	}
	
	private void initAboveView(){
		this.aboveView = getLayoutInflater().inflate(R.layout.trend_wall_activity, null);
		mPullRefreshScrollView = (PullToRefreshScrollView) aboveView.findViewById(R.id.pull_refresh_scrollview);
		waterfall_container = (LinearLayout) aboveView.findViewById(R.id.waterfall_container);
	}
	
	/**
	 * Runs on the background thread inside doInBackground and builds the POST body. The offset is
	 * current_page * perpage, so page 2 asks for from=60; cid is only sent once categories have
	 * loaded.
	 */
	private HttpEntity setOnPostExecute() throws Exception {
		Map<String, String> toDealMap = new HashMap<String, String>();
		if(loadCategory){
			toDealMap.put("from", String.valueOf(current_page * perpage));
			toDealMap.put("perpage", String.valueOf(perpage));
		}else{
			toDealMap.put("from", String.valueOf(current_page * perpage));
			toDealMap.put("perpage", String.valueOf(perpage));
			toDealMap.put("cid", String.valueOf(cid));
		}
		Bundle pairs = HttpUtil.GetParserBundle(toDealMap, this);
		return UrlUtils.createParams(pairs);
	}

	private void getOnPostExecuteError() {
		progressDialog.cancel();
		refreshComplete();
	}
	
	private void getOnPostExecute(String result)throws Exception {		
		// The list branch is tested first because the category branch ends by setting loadCategory
		// to false; in the other order the category response would also be parsed as a list page.
		if (!loadCategory) {
			JSONObject obj = new JSONObject(result);
			JSONArray listArray = obj.getJSONObject("map").getJSONArray("list");
			itemCount = listArray.length();
			for (int i = 0; i < listArray.length(); i++) {
				if (listArray.getJSONObject(i) != null) {
					JSONObject itemObject = listArray.getJSONObject(i);
					TrendItem item = new TrendItem();
					item.setId(itemObject.getInt("id"));
					// Each image URL is list_img with "_200x200.jpg" appended.
					item.setImage_url(itemObject.getString("list_img") + "_200x200.jpg");
					item.setName(itemObject.getString("title"));
					item.setRedirect_url(itemObject.getString("url"));
					getFinalBitmap().display(item);
				}
			}
			current_page++;
			// Fewer items than perpage marks the last page, so 12 of 30 stops loading. After the
			// eleventh full page, current_page becomes 11, which exceeds total_page 10.
			if (result == null || itemCount < perpage
					|| current_page > total_page) {
				enabled(false);
			} else {
				enabled(true);
			}
		}

		if (loadCategory) {
			JSONArray cateArray = new JSONObject(result).getJSONObject("map").getJSONArray("cate");
			for(int i = 0;i<cateArray.length();i++){
				if (cateArray.getJSONObject(i) != null) {
					JSONObject cateObject = cateArray.getJSONObject(i);
					TrendCategory category = new TrendCategory();
					category.setId(cateObject.getInt("id"));
					category.setName(cateObject.getString("name"));
					category.setPid(cateObject.getInt("pid"));
					menuAdapter.addItem(category);
					categories.add(category);
				}
			}
			// An empty "cate" array makes get(0) throw, and onPostExecute turns that into the
			// error path.
			Trend_category.setText(categories.get(0).getName());
			menuAdapter.notifyDataSetChanged();
			loadCategory = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getWallFall();
				}
			}, 100);
		}
	}

	private void showProgress() {
		// The dialog is shown only for the first page and never re-shown while up, so the item
		// load that follows the category load keeps the same dialog.
		if (!progressDialog.isShowing() && current_page==0) {
			progressDialog.show();
		}
	}

	private void disProgress() {
		if(!fistFlag){
			progressDialog.cancel();
		}
		fistFlag =false;
	}
	
	@Override
	protected void onDestroy() {
		if(asyncHandle != null){
			asyncHandle.AsyncHandleDestory();
		}
		super.onDestroy();
	}

	public class AsyncHandle extends AsyncTask<Object, Object, Object> {
		private static final String ConnectErr = "connecterr";
		private Context context;
		private String servlet;
		private Boolean isProgress;
		/**
		 * The constructor clears this list and then adds the task itself, so the list holds only
		 * this task.
		 */
		private ArrayList<AsyncHandle> asyncList = new ArrayList<AsyncHandle>();

		public AsyncHandle(String servlet, Context context, Boolean isProgress) {
			this.servlet = servlet;
			this.context = context;
			this.isProgress = isProgress;
			clearAsyncTask();
			asyncList.add(this);
		}

		private void clearAsyncTask() {
			for (AsyncHandle asyncHandle : asyncList) {
				if (!asyncHandle.isCancelled()) {
					asyncHandle.cancel(true);
				}
			}
			asyncList.clear();
		}

		private void AsyncHandleDestory() {
			for (AsyncHandle asyncHandle : asyncList) {
				if (asyncHandle != null && !asyncHandle.isCancelled()) {
					asyncHandle.cancel(false);
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Cancelled tasks skip the request. AsyncTask then calls onCancelled rather than
			// onPostExecute, so a null result never reaches onPostExecute.
			if (this.isCancelled()) {
				return null;
			}
			String result = "";

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Both connect and read time out after 5000 ms.
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,5000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

			HttpPost httpPost = new HttpPost("http://api.shop.example/" + servlet);
			try {
				httpPost.setEntity(setOnPostExecute());
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (this.isCancelled()) {
					return null;
				}
				// Any status other than 200 leaves result empty; JSON parsing of that fails later
				// and ends on the error path.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building, sending or reading becomes the connecterr marker
				// that onPostExecute checks.
				result = ConnectErr;
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result.equals(ConnectErr)) {
				getOnPostExecuteError();
				Toast.makeText(context, ConnectErr, Toast.LENGTH_SHORT).show();
			} else {
				try {
					getOnPostExecute(result.toString());
				} catch (Exception e) {
					e.printStackTrace(); 
					getOnPostExecuteError();
					Toast.makeText(context, ConnectErr, Toast.LENGTH_SHORT).show();
				}
			}
			// disProgress runs after both success and error.
			disProgress();
			// Marks the finished task cancelled, which getWallFall also treats as free to replace.
			this.cancel(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}

	@Override
	public void getWallFall() {
		// Needs at least one loaded category, since selection indexes categories.
		cid = categories.get(selection).getId();
		// A task that is still running and not cancelled makes this call a no-op, so repeated
		// calls never start overlapping loads.
		if (asyncHandle.getStatus() != AsyncTask.Status.RUNNING || asyncHandle.isCancelled()) {
			asyncHandle = new AsyncHandle("app/phone/pin/list.jsp", this, false);
			asyncHandle.execute();
		}
	}

	@Override
	public PullToRefreshScrollView getPullRefreshScrollView() {
		return mPullRefreshScrollView;
	}

	@Override
	public LinearLayout getLinearLayout() {
		return waterfall_container;
	}
}
