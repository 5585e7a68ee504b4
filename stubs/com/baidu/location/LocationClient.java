/*
 * Stand-in for the Baidu location SDK (a device service that can't be had here). start() reports
 * Android's last known location (LocationManager, GPS provider first if the option opens GPS,
 * then network) once to the registered listeners, posted on the main thread; when none is known
 * it reports a BDLocation of type TypeCriteriaException. stop() drops a report not yet made.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context = null;
	private LocationClientOption option = null;
	private Handler handler = null;
	private List<BDLocationListener> listeners = null;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context;
		this.option = option;
		this.handler = new Handler(Looper.getMainLooper());
		this.listeners = new ArrayList<BDLocationListener>();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Posts one report to the listeners on the main thread. */
	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	/** Drops a report that has not been made yet. */
	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			if (option == null || option.openGps) {
				Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
				if (gps != null) {
					return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
				}
			}
			Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			if (network != null) {
				return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
	}

	/** Null when the provider has no location, is missing or is not permitted. */
	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
