/*
 * Stand-in for the Baidu map SDK's MKAddrInfo (com.baidu.mapapi.search), an address search result: the real SDK is not part
 * of this build. Empty: it only appears in MKSearchListener's methods, and MKSearch here never
 * answers with one.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
