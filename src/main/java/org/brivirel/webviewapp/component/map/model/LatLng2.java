/*
 * Immutable latitude/longitude pair with a mutable optional title, also keeping each coordinate
 * multiplied by one million.
 */
package org.brivirel.webviewapp.component.map.model;

/**
 * LatLng
 */

public final class LatLng2 {

    public final double latitude;
    public final double latitudeE6;
    public final double longitude;
    public final double longitudeE6;
    public String title;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        // The E6 values stay doubles and are not rounded: latitude 1.5 gives 1500000.0.
        this.latitudeE6 = latitude * 1E6;
        this.longitude = longitude;
        this.longitudeE6 = longitude * 1E6;
    }

    public LatLng2(double latitude, double longitude, String title) {
        this.latitude = latitude;
        this.latitudeE6 = latitude * 1E6;
        this.longitude = longitude;
        this.longitudeE6 = longitude * 1E6;
        this.title = title;
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }

    public String describe() {
        // An unset title is printed as the text null, e.g. null(1.5, 2.0).
        return title + "(" + latitude + ", " + longitude + ")";
    }
}
