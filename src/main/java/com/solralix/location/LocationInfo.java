/*
 * Holds a latitude and a longitude as strings, set once by the constructor and never changed.
 */
package com.solralix.location;

public class LocationInfo {
	private String latitude;
	private String longitude;

	public LocationInfo(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
