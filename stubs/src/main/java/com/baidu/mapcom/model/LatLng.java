// Stand-in for com.baidu.mapcom.model.LatLng of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a point by latitude and longitude.
package com.baidu.mapcom.model;

public class LatLng {

    public final double latitude;
    public final double longitude;
    public final double latitudeE6;
    public final double longitudeE6;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.latitudeE6 = latitude * 1e6;
        this.longitudeE6 = longitude * 1e6;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
