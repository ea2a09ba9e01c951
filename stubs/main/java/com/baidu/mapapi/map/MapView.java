/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): the real SDK (a native map
 * renderer) is not part of this build. This plain View keeps what the map would show - its
 * overlays, zoom level and centre - and draws no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";
	private static final String KEY_CENTER_LAT = "com.baidu.mapapi.map.MapView.centerLatitudeE6";
	private static final String KEY_CENTER_LON = "com.baidu.mapapi.map.MapView.centerLongitudeE6";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private float mZoomLevel = 12;
	private GeoPoint mCenter;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The layers on the map, bottom first; callers add, remove and clear them here. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** The centre set through the controller (setCenter / animateTo); null before any. */
	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** The zoom level set through the controller; 12 before any. */
	public float getZoomLevel() {
		return mZoomLevel;
	}

	void setZoomLevel(float zoomLevel) {
		mZoomLevel = zoomLevel;
		invalidate();
	}

	void setMapCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	/** Shows changed overlay data. */
	public void refresh() {
		invalidate();
	}

	public void onResume() {
		// The SDK restarts its renderer here; this view has none.
	}

	public void onPause() {
		// The SDK pauses its renderer here; this view has none.
	}

	/** Releases the map: its overlays are dropped. */
	public void destroy() {
		mOverlays.clear();
	}

	/** Keeps the zoom level and centre in the activity's saved state. */
	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			return;
		}
		outState.putFloat(KEY_ZOOM, mZoomLevel);
		if (mCenter != null) {
			outState.putInt(KEY_CENTER_LAT, mCenter.getLatitudeE6());
			outState.putInt(KEY_CENTER_LON, mCenter.getLongitudeE6());
		}
	}

	/** Takes back the zoom level and centre that onSaveInstanceState(Bundle) kept. */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		if (savedInstanceState.containsKey(KEY_ZOOM)) {
			setZoomLevel(savedInstanceState.getFloat(KEY_ZOOM));
		}
		if (savedInstanceState.containsKey(KEY_CENTER_LAT) && savedInstanceState.containsKey(KEY_CENTER_LON)) {
			setMapCenter(new GeoPoint(savedInstanceState.getInt(KEY_CENTER_LAT),
					savedInstanceState.getInt(KEY_CENTER_LON)));
		}
	}
}
