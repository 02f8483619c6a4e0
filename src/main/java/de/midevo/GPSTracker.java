/*
 * Reads one cached position at construction, trying the GPS provider first and the network
 * provider only when GPS gave nothing; the getters then return that fixed value.
 */
package de.midevo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network. It asks for no updates, so it
 * works on threads without a Looper.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			try {
				// The null check keeps a GPS fix from being replaced by the network one, and a
				// disabled provider is skipped.
				if (location == null && locationManager.isProviderEnabled(provider)) {
					location = locationManager.getLastKnownLocation(provider);
				}
			} catch (SecurityException e) {
				// location permission not granted: no position
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call only after canGetLocation() returned true; otherwise location is null and this throws a
	 * NullPointerException.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
