/*
 * Stand-in for the Baidu map SDK's MKRouteAddrResult (com.baidu.mapapi.search): the real SDK is not
 * part of this build. The candidate places of a route search whose start or end was ambiguous.
 * Empty: MKSearch here answers the refused key with no result; it keeps only the lists that
 * MallMapActivity names.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKRouteAddrResult {

	public List<MKPoiInfo> mStartPoiList;
	public List<MKPoiInfo> mEndPoiList;
}
