/*
 * Runs the launch screen: it lays out a logo, an intro image and a status line, fades the logo in,
 * and then drives a chain of startup checks before handing over to another activity. The chain
 * runs through the handler's message codes: when the animation ends, connectivity is tested and a
 * background task fetches a config (1 on success, 2 on failure). A second task then fetches update
 * info (3 on success, 4 on failure), after which either the update dialog or the location lookup
 * runs. Location is requested only when the stored first-use flag is "false", and its geocoded
 * result, or any failure, ends in enterHome, which picks the next screen and finishes this one.
 */
package com.dorraro.shoes.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.bean.SoftInfo;
import com.dorraro.shoes.bean.User;
import com.dorraro.shoes.utils.BitmapUtil;
import com.dorraro.shoes.utils.EventStat;
import com.dorraro.shoes.utils.HttpUtil;
import com.dorraro.shoes.utils.ProNetworkManager;
import com.dorraro.shoes.utils.ScreenHelper;
import com.dorraro.shoes.utils.UpdateManager;
import com.dorraro.shoes.utils.UpdateManager.CancleOperation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	/**
	 * Read only by getDeviceID to obtain the hardware device identifier.
	 */
	private TelephonyManager telephonyManager;
	/**
	 * 欢迎布局
	 */
	private RelativeLayout relativeLayout;
	/**
	 * Given the id SOUKE_ID so the status text can be placed below it.
	 */
	private ImageView logoImageView;
	/**
	 * Status line whose text moves through welcomeWords as each startup stage begins.
	 */
	private TextView loadingTextView;
	/**
	 * Dispatches the stage codes posted by NetWorkAsynTask: 1 means the config loaded, so check
	 * for updates; 2 means the config failed, so offer network settings; 3 means update info
	 * loaded, so decide on the dialog; 4 means the update check failed, so go straight to
	 * location.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				checkUpdate();
				break;

			case 2:
				setNetWorkDialog();
				break;
			case 3:
				handleUpdateResult();
				break;
			case 4:
				startLocate();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Filled in onCreate before viewInit, because every layout size below is derived from them.
	 */
	private int width=0;
	private int height=0;
	/**
	 * Shared by setId and the RelativeLayout.BELOW rule, so both must use the same value.
	 */
	private int SOUKE_ID=82012;
	/**
	 * Kept as fields so onDestroy can recycle them.
	 */
	private Bitmap logoBitmap;
	private Bitmap introBitmap;
	/**
	 * Stays null until the update task parses a response; handleUpdateResult treats null as no
	 * update.
	 */
	private SoftInfo softInfo=null;
	/**
	 * Order matters: index 0 is the greeting (shown again by enterHome), 1 is the network stage, 2
	 * the update stage and 3 the location stage.
	 */
	private String[] welcomeWords={
			"欢迎使用搜鞋客...","正在检测网络...","正在检查更新...","正在初始定位..."
	};
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Held as a field so onPause and onDestroy can unregister the same instance that was
	 * registered.
	 */
	private LocationListener mLocationListener=null;
	private BaiduMapApplication app=null;
	/**
	 * Created before location updates are requested, so the location listener can call
	 * reverseGeocode on it.
	 */
	private MKSearch mkSearch=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
		setContentView(R.layout.welcome_activity);		//关联程序欢迎界面
		relativeLayout=(RelativeLayout)this.findViewById(R.id.welcome_relative_layout);		//声明欢迎布局
		this.width=ScreenHelper.getWidth(this);
		this.height=ScreenHelper.getHeight(this);
		this.telephonyManager=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		this.viewInit();
		
	}
	/**
	 * 页面初始化
	 */
	@SuppressWarnings("deprecation")
	private void viewInit()
	{
		Log.i("viewInit-width", width+"");
		Log.i("viewInit-height", height+"");
		Resources resources=this.getResources();
		this.logoImageView=new ImageView(this);
		logoImageView.setId(SOUKE_ID);
		logoImageView.setScaleType(ScaleType.CENTER_INSIDE);
		this.logoBitmap=BitmapUtil.readBitmapFromResource(this, resources, R.drawable.welcome_sk_log);
		logoImageView.setImageBitmap(this.logoBitmap);
		// Example on a 480x800 screen: the logo box is 460x400, with a top margin of 800/7 = 114
		// and a left margin of 20.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width-20, this.height/2);
		lp.topMargin=height/7;
		lp.leftMargin=20;
		lp.alignWithParent=true;
		logoImageView.setLayoutParams(lp);
		
		
		ImageView introImageView=new ImageView(this);
		introImageView.setScaleType(ScaleType.CENTER_INSIDE);
		this.introBitmap=BitmapUtil.readBitmapFromResource(this, resources, R.drawable.welcome_sk_intro);
		introImageView.setImageBitmap(this.introBitmap);
		// A full-width box pinned to the bottom, one fifth of the height tall: 160 px on an 800 px
		// screen.
		RelativeLayout.LayoutParams ipl=new RelativeLayout.LayoutParams(width, height/5);
		ipl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		introImageView.setLayoutParams(ipl);
		
		
		this.loadingTextView=new TextView(this);
		this.loadingTextView.setTextColor(resources.getColor(R.color.white));
		this.loadingTextView.setTextSize(22f);
		this.loadingTextView.setText(welcomeWords[0]);
		this.loadingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Integer arithmetic with height*2 evaluated before /5: for height 800 this is (400 -
		// 320)/2 = 40, so the text sits 40 px below the logo.
		int mt=(this.height/2-this.height*2/5)/2;
		RelativeLayout.LayoutParams mp=new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		mp.topMargin=mt;
		mp.addRule(RelativeLayout.BELOW, SOUKE_ID);
		loadingTextView.setLayoutParams(mp);
		
		relativeLayout.addView(logoImageView);
		relativeLayout.addView(introImageView);
		relativeLayout.addView(loadingTextView);
		/**
		 * 欢迎界面动画效果
		 */
		Animation alphaAnimation=AnimationUtils.loadAnimation(this, R.anim.welcome_logo_in);
		logoImageView.startAnimation(alphaAnimation);
		// The listener is attached just after startAnimation, yet it still gets onAnimationStart,
		// because the animation only begins when the view is next drawn.
		alphaAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The device id step runs at animation start, while the whole startup chain waits
				// for the animation to end.
				getDeviceID();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
                checkSoftData();
			}
		});
		
	}
	private void getDeviceID()
	{
		User user = new User(this);
		// Returns early unless the stored first-use flag is exactly "false".
		if(!user.getUserFirstUse().equals("false"))
			return ;
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				String deviceId = telephonyManager.getDeviceId();
				// A null, blank or all-zero identifier is replaced by "EMU" plus a random long
				// seeded with the current time, so a value is always produced.
				if (deviceId == null || deviceId.trim().length() == 0 || deviceId.matches("0+")) {
					deviceId = "EMU"
							+ new Random(System.currentTimeMillis()).nextLong();
				}
				// Only the hashed form is stored through setDeviceId, never the raw identifier.
				String md5DeviceId = HttpUtil.MD5Encode(deviceId, true);
				User user = new User(WelcomeActivity.this);
				user.setDeviceId(md5DeviceId);
			}
		});
		
	}
	/**
	 * 欢迎页面动画结束后，进行网络判断、软件更新判断、定位板块....
	 */
	private void checkSoftData()
	{
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadingTextView.setText(welcomeWords[1]);
                // The local connectivity test comes first; with no network the settings dialog is
                // shown at once and no request is made.
                boolean state=ProNetworkManager.IsExistNet(WelcomeActivity.this);
                if(state)
                {
                    NetWorkAsynTask nwAsynTask=new NetWorkAsynTask(WelcomeActivity.this);
                    nwAsynTask.execute("network");
                }else{
                    setNetWorkDialog();
                }
            }
        });
	}
    /**
     * 检测版本更新
     */
    private void checkUpdate()
    {
        // Reached through handler code 1, that is, only after the config values were stored.
        loadingTextView.setText(welcomeWords[2]);
        NetWorkAsynTask nwAsynTask=new NetWorkAsynTask(this);
        nwAsynTask.execute("update");
    }
    private void handleUpdateResult()
    {
        // The dialog appears only when parsing succeeded and the remote release is newer; in every
        // other case the flow goes straight to location.
        if(softInfo!=null&&softInfo.isNeedUpdate())
        {
            UpdateManager updateManager=new UpdateManager(this, softInfo, new CancleOperation() {
                @Override
                public void cancleClicked() {
                    // Cancelling a forced update closes the screen without going on, while
                    // cancelling an optional update carries on to location.
                    if(softInfo.isForceUpdate())
                        finish();
                    else {
                        startLocate();
                    }
                }
            });
            updateManager.showNoticeDialog();
        }else {
            startLocate();
        }
    }
    private void startLocate()
    {
        User user=new User(WelcomeActivity.this);
        // Any other flag value skips the map setup entirely and goes straight to enterHome.
        if(user.getUserFirstUse().equals("false"))
        {
            loadingTextView.setText(welcomeWords[3]);
            app=(BaiduMapApplication)this.getApplication();
            // The map manager lives on the application object and is created and initialised with
            // the app key only once.
            if (app.bMapManager == null) {
                app.bMapManager = new BMapManager(this.getApplication());
                app.bMapManager.init(app.mStrKey,new  BaiduMapApplication.MyGeneralListener());
            }

            mLocationListener = new LocationListener(){
                @Override
                public void onLocationChanged(Location location) {
                    if(location!=null)
                    {
                        // The listener unregisters itself on the first non-null fix, so only one
                        // reverse geocode is issued; coordinates are narrowed to float before they
                        // are stored.
                        app.bMapManager.getLocationManager().removeUpdates(this);
                        new User(WelcomeActivity.this).setLatLon((float)location.getLatitude(), (float)location.getLongitude());
                        // GeoPoint takes micro-degrees: a latitude of 31.230416 becomes
                        // (int)(31.230416 * 1E6) = 31230416, with any further digits truncated.
                        mkSearch.reverseGeocode(new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6)));
                    }
                }
            };

            mkSearch = new MKSearch();
            mkSearch.init(app.bMapManager, new MKSearchListener() {
                @Override
                public void onGetPoiResult(MKPoiResult mkPoiResult, int type, int error) {

                }

                @Override
                public void onGetDrivingRouteResult(MKDrivingRouteResult mkDrivingRouteResult, int error) {

                }

                @Override
                public void onGetTransitRouteResult(MKTransitRouteResult mkTransitRouteResult, int error) {

                }

                @Override
                public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int error) {

                }

                @Override
                public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {
                    // A null result or a non-zero error still proceeds to enterHome, only without
                    // saving the province and city.
                    if(mkAddrInfo==null||error!=0)
                    {
                        enterHome();
                        return;
                    }
                    MKGeocoderAddressComponent mkgeoInfo = mkAddrInfo.addressComponents;
                    new User(WelcomeActivity.this).setProvince(mkgeoInfo.province);
                    new User(WelcomeActivity.this).setCity(mkgeoInfo.city);
                    // Marked as located only after both the province and the city have been saved.
                    new User(WelcomeActivity.this).setLocationed();
                    enterHome();
                }

                @Override
                public void onGetBusDetailResult(MKBusLineResult mkBusLineResult, int error) {

                }
            });

            // Registration and start come last, after mkSearch is initialised, because the
            // listener calls into mkSearch.
            app.bMapManager.getLocationManager().requestLocationUpdates(mLocationListener);
            app.bMapManager.start();
        }else {
            enterHome();
        }
    }

	/**
	 * 跳转至程序主页
	 */
	private void enterHome()
	{
		loadingTextView.setText(welcomeWords[0]);
        NotificationSession ns=new NotificationSession(WelcomeActivity.this);
		User user=new User(WelcomeActivity.this);
		// When the flag is anything but "false", the stored push type chooses the target; when it
		// is "false", the guide screen opens.
		if(!user.getUserFirstUse().equals("false"))
		{
            //由推送消息启动时，跳转到对应的页面
            String pushType=ns.getType();
            Intent intent;
            // A null or "1" type opens home; "2" opens a web page with the stored url; any other
            // value opens the merchant page with the uuid, the fixed type 88 and the stored
            // coordinates from getLatLon indices 0 and 1.
            if(pushType==null||pushType.equals("1"))       //搜鞋客主页面
            {
                intent=new Intent(WelcomeActivity.this,HomeNewActivity.class);
                new User(WelcomeActivity.this).resetLocationed();
            }
            else if(pushType.equals("2"))  //跳转到html网址
            {

                Bundle bundle=new Bundle();
                bundle.putString("url", ns.getUrl());
                intent=new Intent(WelcomeActivity.this,SoxiekeWebActivity.class);
                intent.putExtras(bundle);

            }else               //跳转到商家页面
            {
                Bundle bundle=new Bundle();
                bundle.putString("uuid", ns.getUUid());
                bundle.putInt("type", 88);
                bundle.putDouble("lat", ns.getLatLon()[0]);
                bundle.putDouble("lon", ns.getLatLon()[1]);
                intent=new Intent(WelcomeActivity.this,MerchantRelatedActivity.class);
                intent.putExtras(bundle);

            }
            // The stored type is reset to "1" before leaving, so a later read falls into the home
            // branch.
            ns.setType("1");
			startActivity(intent);
		}else        //进入引导页面
		{
            ns.setType("1");
			Intent intent=new Intent(WelcomeActivity.this,GuideNewActivity.class);
			startActivity(intent);
		}
		// Must follow startActivity for the fade pair to apply to this transition.
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        ns.setStart("true");
		finish();
	}
	/**
	 * 网络设置提示对话框
	 */
	private void setNetWorkDialog()
	{
		// Both the settings button and a cancel finish this activity, so the startup chain does
		// not continue from this dialog.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(WelcomeActivity.this)
		.setTitle("注意")
		.setMessage("当前网络不可用，是否进行设置？")
		.setPositiveButton("设置", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				finish();
			}
		});
		alertDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		Dialog dia=alertDialog.create();
		dia.show();
	}
	/**
	 * 检测网络异步线程判断
	 */
	class NetWorkAsynTask extends AsyncTask<String, TextView, Boolean> {

		private Context context=null;
		private String type=null;
		/**
		 * One instance handles a single type; the context is used for the HTTP calls and for User.
		 */
		public NetWorkAsynTask(Context context){
			this.context=context;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Stored so onPostExecute can branch on it; an unknown type returns true, and
			// onPostExecute then posts nothing.
			this.type=params[0];
			if(type.equals("network"))
				return checkNetWork(context);
			else if(type.equals("update"))
				return checkUpdate(context);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(type.equals("network"))
			{
				if(result)
					handler.sendEmptyMessage(1);
				else {
					handler.sendEmptyMessage(2);
				}
			}else if(type.equals("update")){

                if(result)
                {
                    handler.sendEmptyMessage(3);
                }
                else {
                    handler.sendEmptyMessage(4);
                }
			}

		}
		private boolean checkNetWork(Context context)
		{
			// Any exception while fetching or parsing gives false, which leads to code 2 and the
			// settings dialog even when the device does have a network.
			boolean state=false;
			try {
				String url="http://inapi.shoefinder.example//shoefinder/phone/config.jsp";
                String confContent=HttpUtil.httpContent(url,context);
                JSONObject responseJsonObject = new JSONObject(confContent);
                JSONObject configs = responseJsonObject.getJSONObject("config");
                String height=configs.getString("height");
                String width=configs.getString("width");
                String proportion=configs.getString("proportion");
				// The three values are kept as strings and passed in width, height, proportion
				// order.
				new User(context).setUploadInc(width, height,proportion);
				state=true;
			} catch (Exception e) {

                state=false;
            }
			return state;
		}
		private boolean checkUpdate(Context context)
		{
			// Stays true even when no update is needed; only an exception makes it false, which
			// skips the dialog through code 4.
			boolean state=true;
			int version=ProNetworkManager.getCurrentVersionCode(WelcomeActivity.this);
			try {
				String url="http://inapi.shoefinder.example//shoefinder/phone/updateMsg.jsp?version="+Integer.toString(version);
				String checkContent=HttpUtil.httpContent(url, WelcomeActivity.this);
                JSONObject responseJsonObject = new JSONObject(checkContent);
                JSONObject updateInfo = responseJsonObject.getJSONObject("update");
                // Assigned on the background thread; the main thread reads it only after
                // onPostExecute posts code 3.
                softInfo=new SoftInfo();
                softInfo.setMessage(updateInfo.getString("message"));
                softInfo.setUrl(updateInfo.getString("url"));
                softInfo.setVersion(updateInfo.getInt("release"));
                // The update is needed when the release is strictly newer: installed 12 and
                // release 13 gives true, while equal versions give false.
                softInfo.setNeedUpdate(softInfo.getVersion()>version);
                // A must value of exactly 1 makes the update forced; any other value leaves it
                // optional.
                softInfo.setForceUpdate(updateInfo.getInt("must")==1);
			} catch (Exception e) {
				state=false;
			}
			
			return state;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		User user=new User(this);
		if(!user.getUserFirstUse().equals("false"))
		{
            app=(BaiduMapApplication)getApplication();
            app.bMapManager.getLocationManager().removeUpdates(mLocationListener);
            app.bMapManager.stop();
		}
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Each bitmap is checked for null and for being already recycled before it is recycled.
		if(logoBitmap!=null&&!logoBitmap.isRecycled())
			logoBitmap.recycle();
		if(introBitmap!=null&&!introBitmap.isRecycled())
			introBitmap.recycle();

        app=(BaiduMapApplication)getApplication();
        // The manager can be null when startLocate never created it.
        if(app.bMapManager!=null)
        {
            app.bMapManager.getLocationManager().removeUpdates(mLocationListener);
            app.bMapManager.stop();
        }
        System.gc();
		super.onDestroy();

	}
	@Override
	protected void onStart()
	{

        HashMap<String, String> map=new HashMap<String,String>();
        // Records an app-start analytics event each time the screen becomes visible.
        map.put(EventStat.START, EventStat.APPSTART);
        MobclickAgent.onEvent(this, EventStat.EVENT_ID, map);

        super.onStart();
	}
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
