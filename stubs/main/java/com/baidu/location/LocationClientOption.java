/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the real SDK is
 * not part of this build; LocationClient here reads the scan span from it.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps;
	private String mCoorType;
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	/** Coordinate type ("gcj02", "bd09ll", ...). Kept only: fixes are reported as Android gives them. */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	/** Milliseconds between fixes once the client is started; 0 or less: one fix a start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
