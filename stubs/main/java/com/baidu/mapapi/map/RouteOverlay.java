/*
 * Stand-in for the Baidu map SDK's RouteOverlay (com.baidu.mapapi.map), the layer that draws one
 * route of a search result: the real SDK is not part of this build. Empty: MKSearch here never
 * answers with a route; it keeps only the members that MallMapActivity names.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
