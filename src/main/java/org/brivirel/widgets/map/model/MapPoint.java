package org.brivirel.widgets.map.model;

/** A map point: its latitude and longitude. */
public class MapPoint {
    public double latitude;
    public double longitude;

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
