// Stand-in for com.baidu.mapcom.map.MapPoi of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a point of interest clicked on the map.
package com.baidu.mapcom.map;

import com.baidu.mapcom.model.LatLng;

public final class MapPoi {

    String name;
    LatLng position;
    String uid;

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getUid() {
        return uid;
    }
}
