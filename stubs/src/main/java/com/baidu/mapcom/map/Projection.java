// Stand-in for com.baidu.mapcom.map.Projection of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: maps points to the screen; with no map drawn here, the view centre shows the map centre at the zoom level's scale (Web Mercator).
package com.baidu.mapcom.map;

import android.graphics.Point;

import com.baidu.mapcom.model.LatLng;

public final class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double scale() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus s = map.getMapStatus();
        int x = (int) (map.width / 2 + (latLng.longitude - s.target.longitude) * scale());
        int y = (int) (map.height / 2 - (latLng.latitude - s.target.latitude) * scale());
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus s = map.getMapStatus();
        double lng = s.target.longitude + (point.x - map.width / 2) / scale();
        double lat = s.target.latitude - (point.y - map.height / 2) / scale();
        return new LatLng(lat, lng);
    }
}
