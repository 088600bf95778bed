// Stand-in for com.baidu.mapcom.map.HeatMap of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a heat map layer.
package com.baidu.mapcom.map;

import com.baidu.mapcom.model.LatLng;

import java.util.Collection;

public class HeatMap {

    final Collection<LatLng> data;
    final int radius;

    HeatMap(Collection<LatLng> data, int radius) {
        this.data = data;
        this.radius = radius;
    }

    public void removeHeatMap() {
    }

    public static class Builder {
        private Collection<LatLng> data;
        private int radius = 12;

        public Builder data(Collection<LatLng> data) { this.data = data; return this; }
        public Builder radius(int radius) { this.radius = radius; return this; }

        public HeatMap build() {
            return new HeatMap(data, radius);
        }
    }
}
