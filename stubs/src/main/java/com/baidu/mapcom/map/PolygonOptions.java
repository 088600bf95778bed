// Stand-in for com.baidu.mapcom.map.PolygonOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the options of a shape overlay.
package com.baidu.mapcom.map;

import android.os.Bundle;

public final class PolygonOptions extends OverlayOptions {

    private java.util.List<com.baidu.mapcom.model.LatLng> points;
    private int fillColor;
    private Stroke stroke;

    public PolygonOptions points(java.util.List<com.baidu.mapcom.model.LatLng> value) { this.points = value; return this; }
    public java.util.List<com.baidu.mapcom.model.LatLng> getPoints() { return points; }
    public PolygonOptions fillColor(int value) { this.fillColor = value; return this; }
    public int getFillColor() { return fillColor; }
    public PolygonOptions stroke(Stroke value) { this.stroke = value; return this; }
    public Stroke getStroke() { return stroke; }
    public PolygonOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolygonOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
