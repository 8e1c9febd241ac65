/*
 * Turns the position the system last recorded into a LocationInfo of string coordinates. It never
 * asks for a new fix, so the result can be old or absent.
 */
package com.solralix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Reads the phone's last known position, from GPS first, then from the network.
 */
public class LocationHelper {
	private Context context;

	/**
	 * The app asks for the last known position only, so it passes no listener for updates.
	 */
	public LocationHelper(LocationListener listener, Context context) {
		this.context = context;
	}

	public LocationInfo getNowLocation() {
		// getLastKnownLocation throws a SecurityException when the app lacks location permission.
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// Returns null when neither provider has a stored position, so callers must check the
		// result.
		if (location == null) {
			return null;
		}
		// String.valueOf writes out the whole double, so 31.2 becomes "31.2".
		return new LocationInfo(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
	}
}
