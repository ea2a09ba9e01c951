/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay (com.baidu.mapapi.map): the real SDK is not
 * part of this build. A layer of markers that keeps its items in the order they were added.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final List<T> mItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public T getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	public Drawable getDefaultMarker() {
		return mDefaultMarker;
	}
}
