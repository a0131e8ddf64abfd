// Stand-in for the Baidu map SDK 1.x class com.baidu.mapapi.MKGeocoderAddressComponent.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
