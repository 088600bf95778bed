/*
 * Wraps an optional PoiItem and flattens it into a string-keyed map.
 */
package org.brivirel.webviewapp.component.map.model;

import java.util.HashMap;
import java.util.Map;

public class SelectedPoi {

    private PoiItem poi;

    public SelectedPoi() {}

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    public Map<String, Object> toMap() {
        // A new map on every call; with no poi set it stays empty.
        Map<String, Object> poiMap = new HashMap<>();
        if (poi != null) {
            poiMap.putAll(poi.toMap());
        }
        return poiMap;
    }

    public static class PoiItem {

        public String poiId;
        // poi 名称
        public String name;
        public double latitude;

        // 经度
        public double longitude;

        public Map<String, Object> toMap() {
            // Four entries keyed poiId, name, latitude and longitude; the doubles are boxed as
            // Double.
            Map<String, Object> map = new HashMap<>(4);
            map.put("poiId", poiId);
            map.put("name", name);
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            return map;
        }
    }
}
