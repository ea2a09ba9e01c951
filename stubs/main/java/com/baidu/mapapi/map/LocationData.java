/*
 * Stand-in for the Baidu map SDK's LocationData (com.baidu.mapapi.map): the real SDK is not part of
 * this build. The data a MyLocationOverlay shows.
 */
package com.baidu.mapapi.map;

public class LocationData {

	/** Degrees. */
	public double latitude;
	public double longitude;
	/** Accuracy radius in metres. */
	public float accuracy;
	/** Heading in degrees. */
	public float direction;
}
