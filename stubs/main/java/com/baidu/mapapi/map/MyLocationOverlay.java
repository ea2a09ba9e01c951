/*
 * Stand-in for the Baidu map SDK's MyLocationOverlay (com.baidu.mapapi.map): the real SDK is not
 * part of this build. The layer that shows the user's own location.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private LocationData mData;
	private boolean mCompassEnabled;
	private LocationMode mLocationMode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
	}

	/** Takes a copy of the data, as the SDK hands it to its engine: later changes need setData again. */
	public void setData(LocationData data) {
		if (data == null) {
			mData = null;
			return;
		}
		LocationData copy = new LocationData();
		copy.latitude = data.latitude;
		copy.longitude = data.longitude;
		copy.accuracy = data.accuracy;
		copy.direction = data.direction;
		mData = copy;
	}

	/** What the last setData gave; null before. */
	public LocationData getData() {
		return mData;
	}

	public void enableCompass() {
		mCompassEnabled = true;
	}

	public boolean isCompassEnable() {
		return mCompassEnabled;
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public LocationMode getLocationMode() {
		return mLocationMode;
	}
}
