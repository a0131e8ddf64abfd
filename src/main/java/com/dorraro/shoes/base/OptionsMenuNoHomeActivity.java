/*
 * Base activity group with a shared options menu, a network check on resume and an exit signal,
 * but no home button. onCreate registers a receiver for the "spartan" broadcast that the exit item
 * sends, so each live instance finishes, and onDestroy unregisters it. The camera item starts
 * CameraActivity with a target path, and onActivityResult sends that path to InteractiveActivity.
 * Umeng analytics calls follow onResume and onPause.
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
public class OptionsMenuNoHomeActivity extends ActivityGroup {
	
	/**
	 * Unlike the home-button variant, this looks up no view, so a subclass may set its layout
	 * before or after calling it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		// 注册消息
		mKillReceiver = new KillReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("spartan");
		// Paired with unregisterReceiver in onDestroy; both must stay in place together.
		registerReceiver(mKillReceiver, mFilter);
		
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.main, menu);
	        return super.onCreateOptionsMenu(menu);
	    }

	     
	    @Override
		protected void onResume() {
	    	// Without a network, the single dialog button opens wireless settings and finishes
	    	// this activity; super.onResume still runs.
	    	if(ProNetworkManager.IsExistNet(this)==false){
	    		Dialog dia=new AlertDialog.Builder(this).setTitle("注意").setMessage("检测到当前无网络连接，是否进行设置")
	    		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							OptionsMenuNoHomeActivity.this.finish();
						}
					}).create();
	    		dia.show();
	    	}
			super.onResume();
			 MobclickAgent.onResume(this); 
		}
	 	@Override 
        public boolean onOptionsItemSelected(MenuItem item) {
            // Every branch falls through to the superclass call, whose value is returned for any
            // item.
            if (item.getItemId() == R.id.menu_home) {
                startActivity(new Intent(OptionsMenuNoHomeActivity.this, HomeNewActivity.class));
            }
            else if(item.getItemId() == R.id.menu_camera){
            	Intent intent = new Intent(OptionsMenuNoHomeActivity.this,
            			CameraActivity.class);

            	// Only one folder level is created, so the parent must exist before the camera
            	// writes the image.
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
    			about.setClass(OptionsMenuNoHomeActivity.this, AboutActivity.class);
    	        startActivity(about);
            }
            else if(item.getItemId() == R.id.menu_exit){
            	// Exit stops the location service, broadcasts "spartan" to finish each registered
            	// instance, then asks ActivityManager to restart this package.
            	stopService(new Intent("com.dorraro.shoes.service.LocationService"));
            	Intent intent = new Intent("spartan");
            	sendBroadcast(intent);
            	ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            	activityMgr.restartPackage(getPackageName());
            }
            return super.onOptionsItemSelected(item);
    	}
    
        
        @Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Non-OK results are ignored.
    		if (resultCode != RESULT_OK) {
    			return;
    		}

    		switch (requestCode) {
    		case CAMERA_PICKED_WITH_DATA:
    			Intent intent = new Intent();
    			Bundle cambungle = new Bundle();
    			cambungle.putString("source", "photograph");
    			// The path comes from FileUtils again, not from data, so it must be the same path
    			// the camera was given.
    			cambungle.putString("path", FileUtils.getToDealImageFullPath());
    			intent.putExtras(cambungle);
    			intent.setClass(OptionsMenuNoHomeActivity.this, InteractiveActivity.class);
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
    	  * On "spartan", sets the start switch to "false" and finishes this activity.
    	  */
    	 private final class KillReceiver extends BroadcastReceiver {
     		@Override
     		public void onReceive(Context context, Intent intent) {
     			NotificationSession session =new  NotificationSession(context);
     			session.setStart("false");
     			OptionsMenuNoHomeActivity.this.finish();
     		}
     	}
    	 
    	/**
    	 * Camera request code, used when launching and again when reading the result.
    	 */
    	private static final int CAMERA_PICKED_WITH_DATA = 3038;
    	private KillReceiver mKillReceiver;
}
