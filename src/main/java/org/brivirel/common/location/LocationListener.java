package org.brivirel.common.location;

/**
 * Receives the fixes a LocationHelper gets: coordinates in wgs84 and the accuracy in metres.
 */
public interface LocationListener {
    void onLocationChanged(double latitude, double longitude, float accuracy);
}
