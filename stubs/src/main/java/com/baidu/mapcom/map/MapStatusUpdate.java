// Stand-in for com.baidu.mapcom.map.MapStatusUpdate of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a change of the map camera.
package com.baidu.mapcom.map;

public final class MapStatusUpdate {

    interface Change {
        MapStatus apply(MapStatus status);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
