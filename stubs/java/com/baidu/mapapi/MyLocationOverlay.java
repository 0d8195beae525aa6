// Stand-in for the Baidu map SDK class MyLocationOverlay, over Android's LocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private LocationManager locationManager;
	private Runnable firstFix;

	/**
	 * The map view argument is ignored and draw stays Overlay's empty one. No position marker
	 * appears, unlike the SDK's overlay, which paints the current location.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	// Runs on the main looper once a location is known.
	public boolean runOnFirstFix(Runnable runnable) {
		if (getLastFix() == null) {
			firstFix = runnable;
			return false;
		}
		new Handler(Looper.getMainLooper()).post(runnable);
		return true;
	}

	public Location getLastFix() {
		Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public GeoPoint getMyLocation() {
		Location location = getLastFix();
		if (location == null)
			return null;
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	public void onLocationChanged(Location location) {
		Runnable runnable = firstFix;
		firstFix = null;
		if (runnable != null)
			runnable.run();
	}
}
