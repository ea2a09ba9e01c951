/*
 * Stand-in for the Baidu map SDK's MKRouteAddrResult (com.baidu.mapapi.search): the real SDK is not
 * part of this build. The candidate places of a route search whose start or end was ambiguous.
 * MKSearch here searches between points, which are never ambiguous, so its lists stay empty.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKRouteAddrResult {

	public List<MKPoiInfo> mStartPoiList = new ArrayList<MKPoiInfo>();
	public List<MKPoiInfo> mEndPoiList = new ArrayList<MKPoiInfo>();
}
