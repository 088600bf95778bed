package com.vivo.mobilead.model;

/**
 * A device location as the ad request carries it.
 */
public class VLocation {

    private double longitude;
    private double latitude;
    private long time;

    public VLocation(double longitude, double latitude) {
        this(longitude, latitude, System.currentTimeMillis());
    }

    public VLocation(double longitude, double latitude, long time) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTime() {
        return time;
    }

    /**
     * "longitude*latitude", the form whose empty value is "0.0*0.0".
     */
    public String getLocationInfo() {
        return longitude + "*" + latitude;
    }
}
