/*
 * Stand-in for the Baidu map SDK's MKSearch (com.baidu.mapapi.search): the real SDK asks Baidu's
 * route service, which is behind the app's key. No key exists here and none is made (BMapManager
 * always reports it refused), so drivingSearch answers that refusal: no route.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	/** @return true when ready to search (a listener was given) */
	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		mListener = listener;
		return listener != null;
	}

	/**
	 * Asks for a driving route from start to end; the answer goes to
	 * MKSearchListener.onGetDrivingRouteResult on the main thread: always a null result and
	 * BMapManager.ERROR_PERMISSION_DENIED, as the refused key makes the route service answer.
	 * @return 0 when the search was sent, -1 when init has not given a listener
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (mListener == null) {
			return -1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(null, BMapManager.ERROR_PERMISSION_DENIED);
				}
			}
		});
		return 0;
	}

	/** Releases the search (the SDK's own spelling): answers not yet given are dropped. */
	public void destory() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
