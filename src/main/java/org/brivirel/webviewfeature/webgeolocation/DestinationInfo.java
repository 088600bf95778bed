package org.brivirel.webviewfeature.webgeolocation;

/** The place openLocation shows, as a map app's route planner takes it for its destination. */
public class DestinationInfo {
    public double latitude;
    public double longitude;
    public double scale;
    public String name;
    public String address;

    public DestinationInfo(double latitude, double longitude, double scale, String name, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.scale = scale;
        this.name = name;
        this.address = address;
    }
}
