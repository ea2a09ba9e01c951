/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): the real SDK is a
 * closed device-location service that is not part of this build. This one hands on to Android's
 * LocationManager for the fix.
 *
 * Once started it asks LocationManager for the last known fix (GPS provider, then network) at once
 * and then every scan span (LocationClientOption.setScanSpan, ms), and once more on each
 * requestLocation(). While started it also listens to both providers (requestLocationUpdates), so
 * a new fix is reported as soon as Android delivers it. Every fix goes to the registered
 * BDLocationListeners on the main thread; with no fix nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** Asks LocationManager for its last known fix and reports it; repeats every scan span. */
	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			report(lastKnownLocation());
			int span = mOption.getScanSpan();
			if (span > 0) {
				mHandler.removeCallbacks(mScan);
				mHandler.postDelayed(mScan, span);
			}
		}
	};

	/** Android's fixes while started, reported as they come. */
	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		if (mLocationManager != null) {
			for (String provider : PROVIDERS) {
				try {
					mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
				} catch (SecurityException e) {
					// No location permission: no live updates from this provider.
				} catch (IllegalArgumentException e) {
					// The device has no such provider.
				}
			}
		}
		mHandler.post(mScan);
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mUpdates);
		}
	}

	/**
	 * Asks for one fix now (reported on the main thread when there is one).
	 * @return 0 when asked, 1 when the client is not started (nothing is asked)
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					report(lastKnownLocation());
				}
			}
		});
		return 0;
	}

	/** The last known fix of the GPS provider, else of the network provider; null when none. */
	private Location lastKnownLocation() {
		if (mLocationManager == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException e) {
				// No location permission: no fix from this provider.
			} catch (IllegalArgumentException e) {
				// The device has no such provider.
			}
		}
		return null;
	}

	private void report(Location location) {
		if (location == null || !mStarted) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
