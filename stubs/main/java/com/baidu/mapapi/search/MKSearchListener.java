/*
 * Stand-in for the Baidu map SDK's MKSearchListener (com.baidu.mapapi.search): the real SDK is not
 * part of this build. MKSearch answers through it on the main thread; only the driving route
 * answer is ever given here.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult res, int error);

	/** error 0 with a result: a route was found; otherwise a non-zero error and a null result. */
	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetShareUrlResult(MKShareUrlResult res, int type, int error);

	void onGetSuggestionResult(MKSuggestionResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);
}
