package org.brivirel.features.a.b;

public interface GeocodeService {
    void geocode(org.brivirel.bridge.ActionRequest request);

    void reverseGeocode(org.brivirel.bridge.ActionRequest request);

    void release();
}
