/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (com.baidu.mapapi.search), a walking route result: the real SDK is not part
 * of this build. Empty: it only appears in MKSearchListener's methods, and MKSearch here never
 * answers with one.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
