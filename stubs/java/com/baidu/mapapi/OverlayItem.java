// Stand-in for the Baidu map SDK class OverlayItem.
package com.baidu.mapapi;

public class OverlayItem {
	private GeoPoint point;

	/**
	 * Title and snippet are dropped here, while the SDK's item keeps them.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
