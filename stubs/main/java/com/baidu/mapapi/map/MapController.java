/*
 * Stand-in for the Baidu map SDK's MapController (com.baidu.mapapi.map): the real SDK is not part
 * of this build. Sets the zoom level and centre of its MapView (read back there with
 * getZoomLevel() and getMapCenter()).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(float zoomLevel) {
		mMapView.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/** Moves the map to the point; there is no animation to show, so the centre is set at once. */
	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}
}
