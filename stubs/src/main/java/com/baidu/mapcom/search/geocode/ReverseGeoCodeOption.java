// Stand-in for com.baidu.mapcom.search.geocode.ReverseGeoCodeOption of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a reverse geocode request.
package com.baidu.mapcom.search.geocode;

import com.baidu.mapcom.model.LatLng;

public final class ReverseGeoCodeOption {

    LatLng location;
    int radius = 1000;
    int pageNum;
    int pageSize = 10;

    public ReverseGeoCodeOption location(LatLng location) { this.location = location; return this; }
    public ReverseGeoCodeOption radius(int radius) { this.radius = radius; return this; }
    public ReverseGeoCodeOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }
    public ReverseGeoCodeOption pageSize(int pageSize) { this.pageSize = pageSize; return this; }
    public ReverseGeoCodeOption newVersion(int version) { return this; }
}
