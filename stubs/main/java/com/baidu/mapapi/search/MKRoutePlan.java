/*
 * Stand-in for the Baidu map SDK's MKRoutePlan (com.baidu.mapapi.search): the real SDK is not part
 * of this build. One plan of a route result, made of routes.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> mRoutes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}

	public int getNumRoutes() {
		return mRoutes.size();
	}

	/** Length in metres: the sum of its routes. */
	public int getDistance() {
		int distance = 0;
		for (MKRoute route : mRoutes) {
			distance += route.getDistance();
		}
		return distance;
	}
}
