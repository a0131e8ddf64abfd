/*
 * Wraps a full-screen PopupWindow shown at the bottom of a parent view, built from a layout chosen
 * by the type code. init must be called before show or isShown, since both use popupWindow without
 * a null check. For type 1 it inflates an exit confirmation: confirming saves launch and
 * notification settings, broadcasts, stops the location service and ends the process, while
 * cancelling just dismisses the window. params is only held for callers.
 */
package com.dorraro.shoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorraro.shoes.activity.R;
import com.dorraro.shoes.activity.WelcomeActivity;
import com.dorraro.shoes.bean.NotificationSession;
import com.dorraro.shoes.bean.User;

public class PopDialog {
	private PopupWindow popupWindow;
	private View parent;
	private Activity activity;
	private int type;
	private String[] params;

	public PopDialog(View parent, Activity activity, int type) {
		this.parent = parent;
		this.activity = activity;
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	public void init(LayoutInflater mLayoutInflater){
		View layout = null;
		// Only type 1 inflates a layout; for other types no view is inflated here.
		if(type == 1){
			layout = mLayoutInflater.inflate(R.layout.common_pop_exit_dialog, null);
			Button sureButton = (Button)layout.findViewById(R.id.make_sure_leave);
			Button cancleButton = (Button)layout.findViewById(R.id.cancle_leave);
			sureButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The broadcast, saved settings and service stop all happen before finish and
					// killProcess, since nothing runs after the process is killed.
					Intent intent = new Intent("spartan");
					User user = new User(activity.getApplicationContext());
					user.setPackgeActivity("com.dorraro.shoes.activity",WelcomeActivity.class.getName());
					NotificationSession notificationSession = new NotificationSession(activity.getApplicationContext());
					notificationSession.setStart("false");
					notificationSession.setType("1");
					activity.sendBroadcast(intent);
					activity.stopService(new Intent("com.dorraro.shoes.service.LocationService"));
					activity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
			cancleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(popupWindow != null)
						popupWindow.dismiss();
				}
			});
		}
		// The window fills its parent and takes focus so it receives key and touch input.
		PopupWindow p = new PopupWindow(layout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		p.setFocusable(true);
		p.setAnimationStyle(R.style.PopupAnimation);
		// Types other than 1 get a transparent background drawable.
		if (type != 1) {
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			p.setBackgroundDrawable(dw);
		}
		this.popupWindow = p;
	}

	/**
	 * 显示该窗口
	 */
	public void show(){
		// Throws if init has not been called, because popupWindow is still null.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 关闭窗口
	 */
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}

	public boolean isShown(){
		return popupWindow.isShowing();
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}
}
