// Stand-in for com.baidu.mapcom.search.core.PoiInfo of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a point of interest.
package com.baidu.mapcom.search.core;

import com.baidu.mapcom.model.LatLng;

public class PoiInfo {

    public String name;
    public String uid;
    public String address;
    public String province;
    public String city;
    public String area;
    public String phoneNum;
    public LatLng location;
    public int distance;

    public String getName() { return name; }
    public String getUid() { return uid; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
    public String getArea() { return area; }
    public String getPhoneNum() { return phoneNum; }
    public LatLng getLocation() { return location; }
    public int getDistance() { return distance; }
}
