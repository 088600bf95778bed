// Stand-in for com.baidu.mapcom.map.MapBaseIndoorMapInfo of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: an indoor map (none here).
package com.baidu.mapcom.map;

import java.util.ArrayList;

public final class MapBaseIndoorMapInfo {

    public enum SwitchFloorError {
        SWITCH_OK,
        FLOOR_INFO_ERROR,
        FLOOR_OVERLFLOW,
        FOCUSED_ID_ERROR,
        SWITCH_ERROR
    }

    String id;
    String curFloor;
    ArrayList<String> floors = new ArrayList<>();

    public String getID() {
        return id;
    }

    public String getCurFloor() {
        return curFloor;
    }

    public ArrayList<String> getFloors() {
        return floors;
    }
}
