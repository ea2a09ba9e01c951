/*
 * Stand-in for the Baidu map SDK's MKRoutePlan (com.baidu.mapapi.search), one plan of a route
 * result: the real SDK is not part of this build. Empty: MKSearch here never answers with a route;
 * it keeps only the member that MallMapActivity names.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {

	public MKRoute getRoute(int index) {
		return null;
	}
}
