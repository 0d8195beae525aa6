// Stand-in for the Baidu map SDK class MKPoiInfo.
package com.baidu.mapapi;

public class MKPoiInfo {
	public GeoPoint pt;
}
