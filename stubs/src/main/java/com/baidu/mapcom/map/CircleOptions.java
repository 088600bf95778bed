// Stand-in for com.baidu.mapcom.map.CircleOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the options of a shape overlay.
package com.baidu.mapcom.map;

import android.os.Bundle;

public final class CircleOptions extends OverlayOptions {

    private com.baidu.mapcom.model.LatLng center;
    private int radius;
    private int fillColor;
    private Stroke stroke;

    public CircleOptions center(com.baidu.mapcom.model.LatLng value) { this.center = value; return this; }
    public com.baidu.mapcom.model.LatLng getCenter() { return center; }
    public CircleOptions radius(int value) { this.radius = value; return this; }
    public int getRadius() { return radius; }
    public CircleOptions fillColor(int value) { this.fillColor = value; return this; }
    public int getFillColor() { return fillColor; }
    public CircleOptions stroke(Stroke value) { this.stroke = value; return this; }
    public Stroke getStroke() { return stroke; }
    public CircleOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public CircleOptions visible(boolean visible) { this.visible = visible; return this; }
    public CircleOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
