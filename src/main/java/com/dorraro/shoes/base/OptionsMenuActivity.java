/*
 * Base activity group that gives its subclasses one options menu, a home button, a network check
 * on each resume and an exit signal. onCreate registers a receiver for the "spartan" broadcast,
 * and the exit menu item sends that same broadcast, so each live instance finishes itself;
 * onDestroy unregisters the receiver. The camera item starts CameraActivity with a target image
 * path, and onActivityResult passes that path on to InteractiveActivity.
 */
package com.dorraro.shoes.base;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dorraro.shoes.activity.AboutActivity;
import com.dorraro.shoes.activity.CameraActivity;
import com.dorraro.shoes.activity.HomeNewActivity;
import com.dorraro.shoes.activity.InteractiveActivity;
import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.utils.FileUtils;
import com.dorraro.shoes.utils.ProNetworkManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 菜单基础类
 * 
 */
public class OptionsMenuActivity extends ActivityGroup {
	
	/**
	 * No layout is set here, so a view with id return_home must already be in the content view
	 * when this runs; otherwise findViewById returns null and setOnClickListener throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		
		//首页
		Button return_home=(Button)findViewById(R.id.return_home);
		return_home.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// Home is started first and then the finishActivity hook runs, so a subclass can
				// close itself after navigating.
				startActivity(new Intent(OptionsMenuActivity.this, HomeNewActivity.class));
	        	finishActivity();
			}
		});
		
		// 注册消息
		mKillReceiver = new KillReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("spartan");
		// This registration is paired with unregisterReceiver in onDestroy; both must stay in
		// place together.
		registerReceiver(mKillReceiver, mFilter);
		
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.main, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	     
	    @Override
		protected void onResume() {
	    	// With no network, the dialog's one button opens wireless settings and finishes this
	    	// activity; super.onResume runs in either case.
	    	if(ProNetworkManager.IsExistNet(this)==false){
	    		Dialog dia=new AlertDialog.Builder(this).setTitle("注意").setMessage("检测到当前无网络连接，是否进行设置")
	    		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							OptionsMenuActivity.this.finish();
						}
					}).create();
	    		dia.show();
	    	}
			super.onResume();
			 MobclickAgent.onResume(this); 
		}
	 	@Override 
        public boolean onOptionsItemSelected(MenuItem item) {
            // Each branch starts its screen and then falls through, so the returned value is
            // always the superclass result.
            if (item.getItemId() == R.id.menu_home) {
                startActivity(new Intent(OptionsMenuActivity.this, HomeNewActivity.class));
            }
            else if(item.getItemId() == R.id.menu_camera){
            	Intent intent = new Intent(OptionsMenuActivity.this,
            			CameraActivity.class);

            	// mkdir makes only the last folder level, so its parent must already exist for the
            	// camera to have somewhere to write.
            	File file = new File(FileUtils.getToDealImageFolder());
            	if (!file.exists()) {
            		file.mkdir();
            	}
            	intent.putExtra("imgPath",
            			FileUtils.getToDealImageFullPath());
            	startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
            }
            else if(item.getItemId() == R.id.menu_about){
            	Intent about=new Intent();
    			about.setClass(OptionsMenuActivity.this, AboutActivity.class);
    	        startActivity(about);
            }
            else if(item.getItemId() == R.id.menu_exit){
            	// Exit stops the location service by action, broadcasts "spartan" so each
            	// registered instance marks start as "false" and finishes, then asks
            	// ActivityManager to restart this package.
            	stopService(new Intent("com.dorraro.shoes.service.LocationService"));
            	Intent intent = new Intent("spartan");
            	sendBroadcast(intent);
            	ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            	activityMgr.restartPackage(getPackageName());
            }
            return super.onOptionsItemSelected(item);
    	}
    
        /**
         * Empty here; subclasses override it to act after the home button has started
         * HomeNewActivity.
         */
        protected void finishActivity() {
		}
        
        @Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Non-OK results are dropped, and among request codes only the camera one is handled.
    		if (resultCode != RESULT_OK) {
    			return;
    		}

    		switch (requestCode) {
    		case CAMERA_PICKED_WITH_DATA:
    			Intent intent = new Intent();
    			Bundle cambungle = new Bundle();
    			cambungle.putString("source", "photograph");
    			// The path is read again from FileUtils rather than from data, so it matches the
    			// photo only while FileUtils returns the same path it gave at launch.
    			cambungle.putString("path", FileUtils.getToDealImageFullPath());
    			intent.putExtras(cambungle);
    			intent.setClass(OptionsMenuActivity.this, InteractiveActivity.class);
    			startActivity(intent);
    			break;
    		}
    	}
        
        @Override
    	protected void onPause() {
    		super.onPause();
    		MobclickAgent.onPause(this); 
    	}
    	
    	 @Override
     	protected void onDestroy() {
     		super.onDestroy();
     		unregisterReceiver(mKillReceiver);
     	}
    	 /**
    	  * On the exit broadcast, writes "false" to the start switch in NotificationSession, then
    	  * finishes this activity.
    	  */
    	 private final class KillReceiver extends BroadcastReceiver {
     		@Override
     		public void onReceive(Context context, Intent intent) {
     			NotificationSession session =new  NotificationSession(context);
     			session.setStart("false");
     			OptionsMenuActivity.this.finish();
     		}
     	}
    	 
    	/**
    	 * Request code given to startActivityForResult for the camera and matched in
    	 * onActivityResult.
    	 */
    	private static final int CAMERA_PICKED_WITH_DATA = 3038;
    	private KillReceiver mKillReceiver;
}
