/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (com.baidu.mapapi.search): the real SDK is
 * not part of this build. Empty: MKSearch here answers the refused key with no result, so none is
 * ever made; it keeps only the members that MallMapActivity names.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	public MKPlanNode getStart() {
		return null;
	}

	public MKRoutePlan getPlan(int index) {
		return null;
	}

	public MKRouteAddrResult getAddrResult() {
		return null;
	}
}
