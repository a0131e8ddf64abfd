// Stand-in for the Baidu map SDK 1.x result class com.baidu.mapapi.MKPoiResult; the stand-in's MKSearch
// does only reverse geocoding, so this result is never produced.
package com.baidu.mapapi;

public class MKPoiResult {
}
