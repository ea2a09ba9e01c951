/*
 * Stand-in for the Baidu map SDK's MKPoiInfo (com.baidu.mapapi.search): the real SDK is not part of
 * this build. One candidate place of a search.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public GeoPoint pt;
	public String city;
}
