/*
 * Stand-in for the Baidu map SDK's MKSearch (com.baidu.mapapi.search): the real SDK asks Baidu's
 * route service, which is not part of this build. drivingSearch here answers with a route straight
 * from the start node's point to the end node's point (the cities are not needed for points).
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	/** The SDK's error code for a search that found nothing. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	/** @return true when ready to search (a listener was given) */
	public boolean init(BMapManager mapManager, MKSearchListener listener) {
		mListener = listener;
		return listener != null;
	}

	/**
	 * Plans a driving route from start to end; the answer goes to
	 * MKSearchListener.onGetDrivingRouteResult on the main thread: error 0 and a result with one
	 * plan of one route, or ERROR_RESULT_NOT_FOUND and null when a node has no point.
	 * @return 0 when the search was sent, -1 when init has not given a listener
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (mListener == null) {
			return -1;
		}
		MKDrivingRouteResult result = null;
		if (start != null && start.pt != null && end != null && end.pt != null) {
			MKPlanNode resultStart = new MKPlanNode();
			resultStart.pt = start.pt;
			MKPlanNode resultEnd = new MKPlanNode();
			resultEnd.pt = end.pt;
			result = new MKDrivingRouteResult(resultStart, resultEnd,
					new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		}
		final MKDrivingRouteResult answer = result;
		final int error = answer != null ? 0 : ERROR_RESULT_NOT_FOUND;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(answer, error);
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
