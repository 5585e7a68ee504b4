/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here): the listener
 * that LocationClient reports to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Gets one position, or a failure (see BDLocation.getLocType()). */
	void onReceiveLocation(BDLocation location);
}
