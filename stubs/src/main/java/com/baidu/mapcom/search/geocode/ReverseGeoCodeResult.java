// Stand-in for com.baidu.mapcom.search.geocode.ReverseGeoCodeResult of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a reverse geocode result.
package com.baidu.mapcom.search.geocode;

import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.search.core.PoiInfo;
import com.baidu.mapcom.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String streetNumber;
        public String street;
        public String town;
        public String district;
        public String city;
        public String province;
        public String countryName;
        public int countryCode;
        public int adcode;
    }

    String address;
    String businessCircle;
    String sematicDescription;
    LatLng location;
    int cityCode;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public String getAddress() { return address; }
    public String getBusinessCircle() { return businessCircle; }
    public String getSematicDescription() { return sematicDescription; }
    public LatLng getLocation() { return location; }
    public int getCityCode() { return cityCode; }
    public AddressComponent getAddressDetail() { return addressDetail; }
    public List<PoiInfo> getPoiList() { return poiList; }
}
