/*
 * Stand-in for the Baidu map SDK's MKRoute (com.baidu.mapapi.search): the real SDK is not part of
 * this build. One route of a plan: from its start point to its end point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private static final double EARTH_RADIUS_M = 6371000;

	private final GeoPoint mStart;
	private final GeoPoint mEnd;
	private final int mDistance;

	MKRoute(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
		mDistance = distance(start, end);
	}

	public GeoPoint getStart() {
		return mStart;
	}

	public GeoPoint getEnd() {
		return mEnd;
	}

	/** Length in metres: the great-circle distance from the start to the end. */
	public int getDistance() {
		return mDistance;
	}

	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
