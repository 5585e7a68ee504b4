/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here): the options
 * of a LocationClient. Only setOpenGps has an effect (whether the GPS provider is asked); the
 * coordinate type and the scan span are kept but the stand-in always locates once per start().
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps = false;
	String coorType = null;
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
