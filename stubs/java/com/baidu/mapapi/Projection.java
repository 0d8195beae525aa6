// Stand-in for the Baidu map SDK class Projection: pixels around the map centre, 256 px world at zoom 0.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	// microdegrees per pixel
	private double scale() {
		// Latitude scales linearly here, whereas the SDK uses a Mercator projection, so
		// north-south offsets differ away from the equator.
		return 360E6 / (256 * Math.pow(2, mapView.zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.center;
		return new GeoPoint((int) (c.getLatitudeE6() - (y - mapView.getHeight() / 2) * scale()),
				(int) (c.getLongitudeE6() + (x - mapView.getWidth() / 2) * scale()));
	}

	public Point toPixels(GeoPoint in, Point out) {
		GeoPoint c = mapView.center;
		if (out == null)
			out = new Point();
		out.x = mapView.getWidth() / 2 + (int) ((in.getLongitudeE6() - c.getLongitudeE6()) / scale());
		out.y = mapView.getHeight() / 2 - (int) ((in.getLatitudeE6() - c.getLatitudeE6()) / scale());
		return out;
	}
}
