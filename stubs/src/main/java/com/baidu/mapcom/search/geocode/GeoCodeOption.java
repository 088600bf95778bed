// Stand-in for com.baidu.mapcom.search.geocode.GeoCodeOption of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a geocode request.
package com.baidu.mapcom.search.geocode;

public final class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption city(String city) { this.city = city; return this; }
    public GeoCodeOption address(String address) { this.address = address; return this; }
}
