/*
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): the real SDK is not part of this
 * build. The base type of what MapView.getOverlays() holds.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
