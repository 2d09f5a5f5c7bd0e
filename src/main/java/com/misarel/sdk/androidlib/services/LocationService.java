/*
 * Keeps the latest device Location in static state, shared by all callers and guarded by the class
 * lock. setCurrentLocation replaces it and reports how far it moved. The getters return it only
 * when it is fresh and accurate enough. Distances are in kilometres, from Location.distanceTo
 * metres divided by 1000.
 */
package com.misarel.sdk.androidlib.services;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.misarel.mx.java.elements.primitive.Action1;

import java.util.HashMap;
import java.util.Map;

public class LocationService {
	/**
	 * Thirty minutes, in milliseconds.
	 */
	static final long MAX_LOCATION_AGE = 1000 * 60 * 30;
	public static final double MAX_LOCATION_ERROR = .500;//.5km
	static final double NEW_LOCATION_TRIGGERDISTANCE = .250;//250m
	public static final Double EARTH_RADIUS = 6371d;

	private static Context context;
	private static LocationService singleton;

	private static Location currentLocation;
	/**
	 * Holds one action per key class; adding again with the same key replaces the earlier action.
	 */
	private static Map<Class<?>, Action1<Location>> listeners = new HashMap<>();

	public static void initialize(Application app) {

		context = app;

		if (singleton == null) {
			singleton = new LocationService();
		}

	}

	public static void addListener(Class<?> key, Action1<Location> onLocationChanged) {
		listeners.put(key, onLocationChanged);
	}

	/**
	 * Gets current (local cached) location.
	 *
	 * @return current user location, or null if it is missing or older than {@link #MAX_LOCATION_AGE}.
	 */
	@Nullable
	public static synchronized Location getCurrentLocation() {
		return getCurrentLocation(MAX_LOCATION_AGE);
	}

	/**
	 * Gives the distance in km from the cached location to the given point. It returns null if a
	 * coordinate or the cache is missing, if the cached fix is older than time (epoch ms), or if
	 * its accuracy is worse than 500 m.
	 */
	public static synchronized Double getDistance(Double longitude, Double latitude, Long time) {
		if (longitude == null || latitude == null || currentLocation == null)
			return null;

		if (time != null && currentLocation.getTime() < time)
			return null;

		if (currentLocation.hasAccuracy() && currentLocation.getAccuracy() > 500)
			return null;

		Location newPos = new Location("");
		newPos.setLatitude(latitude);
		newPos.setLongitude(longitude);

		return currentLocation.distanceTo(newPos) / 1000d;
	}

	@Nullable
	public static synchronized Location getCurrentLocation(Long maxAge) {
		// A null maxAge skips the age check. With 30 minutes, a fix taken 31 minutes ago gives
		// null.
		if (maxAge != null && (currentLocation == null || currentLocation.getTime() < System.currentTimeMillis() - maxAge))
			return null;

		return currentLocation;
	}

	/**
	 * Units differ from the other overload. With maxAgeInMin 10 and maxAccuracyInKm 0.05, a fix
	 * older than 600000 ms or less accurate than 50 m gives null.
	 */
	public static synchronized Location getCurrentLocation(long maxAgeInMin, double maxAccuracyInKm) {
		//location missing or too old
		if (currentLocation == null || currentLocation.getTime() < System.currentTimeMillis() - (1000 * 60 * maxAgeInMin))
			return null;

		//actual location accuracy is greater than needed
		if (currentLocation.hasAccuracy() && currentLocation.getAccuracy() > maxAccuracyInKm * 1000)
			return null;

		return currentLocation;
	}

	/**
	 * Returns the km moved. The first location after none returns 99999, and a null new location
	 * returns null.
	 */
	public static synchronized Double setCurrentLocation(Location newLocation) {
		Location oldLocation = currentLocation;

		if (oldLocation == null) {
			currentLocation = newLocation;

			if (newLocation == null)
				return null;
			else
				return 99999d;
		}

		currentLocation = newLocation;

		if (currentLocation == null)
			return null;

		// A move of 1500 m returns 1.5.
		return newLocation.distanceTo(oldLocation) / 1000d;


	}

}
