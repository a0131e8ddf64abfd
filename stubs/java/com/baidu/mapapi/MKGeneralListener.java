// Stand-in for the Baidu map SDK 1.x interface com.baidu.mapapi.MKGeneralListener.
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** Called by BMapManager.init when the map key is refused. */
	void onGetPermissionState(int iError);
}
