// Stand-in for the Baidu map SDK class MKPoiResult.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKPoiResult {
	List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	int cityListNum;

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public int getCityListNum() {
		return cityListNum;
	}
}
