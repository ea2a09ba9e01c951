/*
 * Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi): the real SDK is not part of
 * this build. init checks the app's key with Baidu; no key exists here and none is made, so this
 * one always reports refusal.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	/** The SDK's error code for a key that is refused. */
	public static final int ERROR_PERMISSION_DENIED = 300;

	/** The Context is what the SDK loads its engine with; this stand-in needs none. */
	public BMapManager(Context context) {
	}

	/**
	 * Starts the key check; its answer goes to listener.onGetPermissionState on the main thread,
	 * always ERROR_PERMISSION_DENIED here.
	 * @return true when the check was started (a listener was given)
	 */
	public boolean init(final MKGeneralListener listener) {
		if (listener == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(ERROR_PERMISSION_DENIED);
			}
		});
		return true;
	}
}
