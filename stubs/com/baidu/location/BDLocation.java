/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here): one position
 * as LocationClient reports it. The coordinates are Android's own (WGS84), not converted to
 * Baidu's bd09ll; a failure has the type TypeCriteriaException and 0, 0.
 */
package com.baidu.location;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No position could be had (no last known location, or no permission). */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private double latitude = 0;
	private double longitude = 0;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 61 or 161 for a fix, 62 for a failure. */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
