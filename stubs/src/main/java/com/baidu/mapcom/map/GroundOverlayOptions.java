// Stand-in for com.baidu.mapcom.map.GroundOverlayOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the options of a shape overlay.
package com.baidu.mapcom.map;

import android.os.Bundle;

public final class GroundOverlayOptions extends OverlayOptions {

    private BitmapDescriptor image;
    private com.baidu.mapcom.model.LatLngBounds positionFromBounds;
    private float transparency;
    private float anchor_x;

    public GroundOverlayOptions image(BitmapDescriptor value) { this.image = value; return this; }
    public BitmapDescriptor getImage() { return image; }
    public GroundOverlayOptions positionFromBounds(com.baidu.mapcom.model.LatLngBounds value) { this.positionFromBounds = value; return this; }
    public com.baidu.mapcom.model.LatLngBounds getPositionFromBounds() { return positionFromBounds; }
    public GroundOverlayOptions transparency(float value) { this.transparency = value; return this; }
    public float getTransparency() { return transparency; }
    public GroundOverlayOptions anchor(float x, float y) { this.anchor_x = x; return this; }
    public GroundOverlayOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public GroundOverlayOptions visible(boolean visible) { this.visible = visible; return this; }
    public GroundOverlayOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
