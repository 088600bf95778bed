// Stand-in for com.baidu.mapcom.search.geocode.GeoCodeResult of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a geocode result.
package com.baidu.mapcom.search.geocode;

import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    LatLng location;
    String address;
    int precise;
    int confidence;
    String level;

    public LatLng getLocation() { return location; }
    public String getAddress() { return address; }
    public int getPrecise() { return precise; }
    public int getConfidence() { return confidence; }
    public String getLevel() { return level; }
}
