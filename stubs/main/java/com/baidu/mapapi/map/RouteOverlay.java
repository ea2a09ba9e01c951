/*
 * Stand-in for the Baidu map SDK's RouteOverlay (com.baidu.mapapi.map): the real SDK is not part of
 * this build. The layer that draws one route of a search result.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	/** The route given to setData; null before. */
	public MKRoute getRoute() {
		return mRoute;
	}
}
