/*
 * Stand-in for the Baidu map SDK's MKRoute (com.baidu.mapapi.search), one route of a plan: the real
 * SDK is not part of this build. Empty: MKSearch here never answers with a route.
 */
package com.baidu.mapapi.search;

public class MKRoute {
}
