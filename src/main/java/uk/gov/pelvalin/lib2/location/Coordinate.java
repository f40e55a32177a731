/*
 * Holds an immutable latitude and longitude pair and moves it in and out of a Bundle.
 */
package uk.gov.pelvalin.lib2.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A latitude and longitude in degrees.
 */
public class Coordinate {
    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Coordinate(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Stored under the key as a {latitude, longitude} array.
     */
    public void putToBundle(Bundle bundle, String key) {
        // Index 0 holds the latitude and index 1 the longitude; fromBundle reads them in the same
        // order.
        bundle.putDoubleArray(key, new double[] { latitude, longitude });
    }

    /**
     * @return the coordinate stored by putToBundle, or null if there is none under the key
     */
    public static Coordinate fromBundle(Bundle bundle, String key) {
        double[] values = bundle.getDoubleArray(key);
        // A missing key gives null; an array stored under the key must hold at least two values.
        return values == null ? null : new Coordinate(values[0], values[1]);
    }
}
