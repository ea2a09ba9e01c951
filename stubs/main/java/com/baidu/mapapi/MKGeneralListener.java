/*
 * Stand-in for the Baidu map SDK's MKGeneralListener (com.baidu.mapapi): the real SDK is not part
 * of this build. BMapManager.init reports its key check through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	/** Network state of the SDK: 2 network connection error, 3 network data error. */
	void onGetNetworkState(int iError);

	/** Result of the key check: 0 accepted, anything else refused. */
	void onGetPermissionState(int iError);
}
