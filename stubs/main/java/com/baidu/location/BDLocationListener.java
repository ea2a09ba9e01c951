/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): the real SDK is not
 * part of this build; LocationClient here calls it on the main thread with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	/** Part of the SDK's interface (MallMapActivity implements it); this stand-in never calls it. */
	void onReceivePoi(BDLocation poiLocation);
}
