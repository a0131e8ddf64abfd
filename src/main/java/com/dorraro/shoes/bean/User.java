/*
 * Keeps small pieces of app state in Android SharedPreferences, grouped into several named files
 * opened with MODE_PRIVATE. Each method reopens its file from the stored context, so the object
 * holds no other state, and any number of instances read and write the same data. Every value is
 * stored as a string, including flags ("true"/"false") and coordinates. Getters return a fixed
 * default when a key is absent. Setters use commit(), which writes synchronously, so a value is
 * readable as soon as the setter returns. The login, location, tip, id and first-use entries all
 * share the "user" file.
 */
package com.dorraro.shoes.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class User {

	/**
	 * The only field; every preference file is opened through it on each call.
	 */
	private final Context context;
	
	public User(Context c){
		this.context = c;
	}	
	
	public String getUsername(){
		SharedPreferences userdata = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return userdata.getString("username", "");
	}
	public boolean isLogin(){
		SharedPreferences userdata = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// An absent key reads as "false", so a fresh install counts as logged out. Only the exact
		// string "true" makes isLogin return true.
		String flag = userdata.getString("islogin", "false");
		return flag.equals("true");
	}
	public boolean isLocationed(){
		SharedPreferences userdata = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String flag = userdata.getString("islocationed", "false");
		return flag.equals("true");
	}	
	
	/**
	 * Reads the separate "showTip" file, where an absent key counts as "true". setTips is the only
	 * writer in this class and it only writes "false", so once called this returns false from then
	 * on.
	 */
	public boolean shown(){
		SharedPreferences userdata = context.getSharedPreferences("showTip", Context.MODE_PRIVATE);
		String flag = userdata.getString("shown", "true");
		return flag.equals("true");
	}

	public void setCity(String name){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("city", Context.MODE_PRIVATE).edit();	
		sharedata.putString("cityName", name);
		sharedata.commit();
	}
	public String getCity(){
		SharedPreferences userdata = context.getSharedPreferences("city", Context.MODE_PRIVATE);
		return userdata.getString("cityName", "");				
	}
	public void setProvince(String name){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("province", Context.MODE_PRIVATE).edit();	
		sharedata.putString("provinceName", name);
		sharedata.commit();
	}
	public String getProvince(){
		SharedPreferences userdata = context.getSharedPreferences("province", Context.MODE_PRIVATE);
		return userdata.getString("provinceName", "");				
	}
	
	public void setLatLon(double lat, double lon){
		// Concatenating with "" uses Double.toString, which getLatLon's parseDouble reverses
		// exactly, e.g. 39.915 is stored as "39.915" and read back as 39.915.
		String latString = lat + "";
		String lonString = lon + "";
		SharedPreferences.Editor sharedata = context.getSharedPreferences("latlon", Context.MODE_PRIVATE).edit();	
		sharedata.putString("lat", latString);
		sharedata.putString("lon", lonString);
		sharedata.commit();		
	}
	
	public double[] getLatLon(){
		SharedPreferences latlon = context.getSharedPreferences("latlon", Context.MODE_PRIVATE);
		// Before any fix is saved, both keys default to "0", so the result is {0.0, 0.0}. Index 0
		// is latitude and index 1 is longitude, matching setLatLon's argument order.
		double[] lbs = {Double.parseDouble(latlon.getString("lat", "0")), Double.parseDouble(latlon.getString("lon", "0"))};
		return lbs;
	}
	
	public void setTips(){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("showTip", Context.MODE_PRIVATE).edit();	
		sharedata.putString("shown", "false");
		sharedata.commit();
	}
	
	/**
	 * The name and islogin="true" go in one commit, so setting a username always marks the user as
	 * logged in.
	 */
	public void setUsername(String name){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();	
		sharedata.putString("username", name);
		sharedata.putString("islogin", "true");
		sharedata.commit();
	}
	
	public void setShopTel(String tel) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("shop", Context.MODE_PRIVATE).edit();	
		sharedata.putString("tel", tel);
		sharedata.commit();
		
	}
	
	public String getShopTel() {
		SharedPreferences shop = context.getSharedPreferences("shop", Context.MODE_PRIVATE);
		return shop.getString("tel", "");
	}

	/**
	 * Name and value are committed together, so getJsessionName and getJsessionValue read a
	 * matching pair after any call.
	 */
	public void setJsession(String name, String value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				"JSESSION", Context.MODE_PRIVATE).edit();
		sharedata.putString("JSESSION_NAME", name);
		sharedata.putString("JSESSION_VALUE", value);
		sharedata.commit();
	}
	
	/**
	 * Only the login flag is cleared; username and user_id stay stored.
	 */
	public void userLoginOut(){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();	
		sharedata.putString("islogin", "false");
		sharedata.commit();		
	}
	
	public void resetLocationed(){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();	
		sharedata.putString("islocationed", "false");
		sharedata.commit();			
	}
	
	/**
	 * Writes the flag that isLocationed reads back; resetLocationed is its only counterpart.
	 */
	public void setLocationed(){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();	
		sharedata.putString("islocationed", "true");
		sharedata.commit();			
	}

	/**
	 * Stored under "tips_show" in the "user" file, apart from the "shown" key that shown() and
	 * setTips use. getUserTips returns the raw string, defaulting to "true".
	 */
	public void setUserTips(String trFalse) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();		
		sharedata.putString("tips_show", trFalse);
		sharedata.commit();
	}
	public String getUserTips(){
		SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return user.getString("tips_show", "true");
	}

	public void setUserId(String id) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();	
		sharedata.putString("user_id", id);
		sharedata.commit();
	}
	
	public String getUserId(){
		SharedPreferences userdata = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return userdata.getString("user_id", "");
	}
	
	/**
	 * Stored verbatim under "userFirst"; getUserFirstUse returns "false" until this has been
	 * called.
	 */
	public void setUerFirstUse(String string) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		sharedata.putString("userFirst", string);
		sharedata.commit();
	}
	
	public String getUserFirstUse() {
		SharedPreferences userdata = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return userdata.getString("userFirst", "false");
	}

	/**
	 * Shares the "client_preferences" file with the device id, each under its own keys.
	 */
	public void setPackgeActivity(String callbackActivityPackageName,
			String callbackActivityClassName) {
		SharedPreferences.Editor sharedPrefs = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE).edit();

		sharedPrefs.putString("CALLBACK_ACTIVITY_PACKAGE_NAME",
				callbackActivityPackageName);
		sharedPrefs.putString("CALLBACK_ACTIVITY_CLASS_NAME",
				callbackActivityClassName);
		sharedPrefs.commit();
	}

	/**
	 * The arguments go in the order width, height, proportion, and each is stored as given. Each
	 * matching getter returns "" until this has run.
	 */
	public void setUploadInc(String width, 
			String height, String pro) {
		SharedPreferences.Editor sharedPrefs = context.getSharedPreferences(
				"PIC_INC", Context.MODE_PRIVATE).edit();

		sharedPrefs.putString("PIC_INC_PROPORTION", pro);
		sharedPrefs.putString("PIC_INC_WIDTH", width);
		sharedPrefs.putString("PIC_INC_HEIGHT", height);
		sharedPrefs.commit();
	}

	public String getIncWidth() {
		SharedPreferences user = context.getSharedPreferences("PIC_INC", Context.MODE_PRIVATE);
		return user.getString("PIC_INC_WIDTH", "");
	}

	public String getIncHeight() {
		SharedPreferences pref = context.getSharedPreferences("PIC_INC", Context.MODE_PRIVATE);
		return pref.getString("PIC_INC_HEIGHT", "");
	}

	public String getIncPro() {
		SharedPreferences pref = context.getSharedPreferences("PIC_INC", Context.MODE_PRIVATE);
		return pref.getString("PIC_INC_PROPORTION", "");
	}

	public String getDeviceId() {
		SharedPreferences pref = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		return pref.getString("device_id", "");
	}

	public void setDeviceId(String id) {
		SharedPreferences.Editor sharedPrefs = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE).edit();
		sharedPrefs.putString("device_id", id);
		sharedPrefs.commit();
	}
	
	public String getJsessionName() {
		SharedPreferences pref = context.getSharedPreferences("JSESSION",
				Context.MODE_PRIVATE);
		return pref.getString("JSESSION_NAME","");
		
	}
	
	public String getJsessionValue() {
		SharedPreferences pref = context.getSharedPreferences("JSESSION",
				Context.MODE_PRIVATE);
		return pref.getString("JSESSION_VALUE","");
	}
	
}
