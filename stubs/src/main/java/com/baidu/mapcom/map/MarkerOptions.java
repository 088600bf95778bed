// Stand-in for com.baidu.mapcom.map.MarkerOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the options of a marker.
package com.baidu.mapcom.map;

import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapcom.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private float rotate;
    private String title;
    private float anchorX = 0.5f;
    private float anchorY = 1f;
    private float alpha = 1f;
    private boolean flat;
    private boolean draggable;
    private Point fixedScreenPosition;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public LatLng getPosition() { return position; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public BitmapDescriptor getIcon() { return icon; }
    public MarkerOptions rotate(float rotate) { this.rotate = rotate; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions anchor(float x, float y) { anchorX = x; anchorY = y; return this; }
    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions fixedScreenPosition(Point point) { this.fixedScreenPosition = point; return this; }
    public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public MarkerOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }
    public Bundle getExtraInfo() { return extraInfo; }

    @Override
    Overlay newOverlay() {
        Marker m = new Marker();
        m.position = position;
        m.icon = icon;
        m.rotate = rotate;
        m.title = title;
        m.anchorX = anchorX;
        m.anchorY = anchorY;
        m.fixedPosition = fixedScreenPosition;
        return m;
    }
}
