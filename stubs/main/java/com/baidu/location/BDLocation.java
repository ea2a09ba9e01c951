/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): the real SDK is a closed
 * device-location service that is not part of this build, so LocationClient here takes its fixes
 * from Android's LocationManager and reports each one as this plain value.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDerect;

	/** A fix from Android: radius from its accuracy (metres), direction from its bearing (degrees). */
	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getAccuracy();
		mDerect = location.getBearing();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** Direction of travel in degrees (the SDK's own spelling). */
	public float getDerect() {
		return mDerect;
	}
}
