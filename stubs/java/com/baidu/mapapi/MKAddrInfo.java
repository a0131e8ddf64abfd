// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MKAddrInfo (a reverse geocoding result).
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
