// Stand-in for com.baidu.mapcom.map.Marker of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: a marker overlay.
package com.baidu.mapcom.map;

import android.graphics.Point;

import com.baidu.mapcom.model.LatLng;

public class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    float rotate;
    String title;
    float anchorX = 0.5f;
    float anchorY = 1f;
    Point fixedPosition;

    /** The screen point the marker is pinned to, if any. */
    public Point getFixedPosition() {
        return fixedPosition;
    }

    public void setFixedScreenPosition(Point point) {
        fixedPosition = point;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }
}
