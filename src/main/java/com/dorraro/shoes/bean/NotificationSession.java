/*
 * Keeps notification jump data and a start switch across app runs in private SharedPreferences.
 * Each setter writes one key into its own preferences file and calls commit, which writes before
 * returning; the matching getter reads that file and returns a fixed default when the key was
 * never written. The exit receivers in the options-menu activities set the start switch to
 * "false".
 */
package com.dorraro.shoes.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * show通知栏列表
 * 
 */
@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
public class NotificationSession {

	// Held for the object's lifetime and used for every preferences read and write.
	private final Context context;

	public NotificationSession(Context context) {
		this.context = context;
	}

	/**
	 * 跳转的类名
	 */
	public void setClassName(String class_name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("className", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("jumpClassName", class_name);
		sharedata.commit();
	}

	public String getClassName() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("className", Context.MODE_PRIVATE);
		return sharedPreferences.getString("jumpClassName",
				"");
	}
	
	// Numbers are saved as text by string concatenation, so setLatLon(31.2, 121.5) stores "31.2"
	// and "121.5".
	public void setLatLon(double lat,double lon) {
		String share_lat=lat+"";
		String share_lon=lon+"";
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumplatlon", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("lat", share_lat);
		sharedata.putString("lon", share_lon);
		sharedata.commit();
	}

	// Parses the saved text back, giving {31.2, 121.5} for the example above, or {0.0, 0.0} if
	// nothing was saved.
	public double[] getLatLon() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumplatlon", Context.MODE_PRIVATE);
		double lbs[]={Double.parseDouble(sharedPreferences.getString("lat",
				"0")),Double.parseDouble(sharedPreferences.getString("lon",
				"0"))};
		return lbs;
	}


	/**
	 * 跳转的地址
	 */
	public void setUrl(String url) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpUrl", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("url", url);
		sharedata.commit();
	}

	public String getUrl() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpUrl", Context.MODE_PRIVATE);
		return sharedPreferences.getString("url", "http://m.shoemall.example");
	}

	/**
	 * 跳转的商家的uuid
	 */
	public void setUUid(String uuid) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpUuid", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("uuid", uuid);
		sharedata.commit();
	}

	public String getUUid() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpUuid", Context.MODE_PRIVATE);
		// Falls back to the fixed string "1028" when no uuid was saved.
		return sharedPreferences.getString("uuid", "1028");
	}

	/**
	 * 跳转的展示的类型
	 */
	public void setType(String type) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpType", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("type", type);
		sharedata.commit();
	}

	public String getType() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jumpType", Context.MODE_PRIVATE);
		// Falls back to "1" when no type was saved.
		return sharedPreferences.getString("type", "1");
	}
	
	/**
	 * 启动的开关
	 */
	public void setStart(String start) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("softStart", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString("start", start);
		sharedata.commit();
	}

	public String getStart() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("softStart", Context.MODE_PRIVATE);
		// Reads "true" until a setter has written another value, such as the "false" written on
		// exit.
		return sharedPreferences.getString("start", "true");
	}
}
