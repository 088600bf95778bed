// Stand-in for com.baidu.mapcom.map.PolylineOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the options of a shape overlay.
package com.baidu.mapcom.map;

import android.os.Bundle;

public final class PolylineOptions extends OverlayOptions {

    private java.util.List<com.baidu.mapcom.model.LatLng> points;
    private int width;
    private int color;
    private java.util.List<Integer> colorsValues;
    private boolean dottedLine;
    private BitmapDescriptor customTexture;
    private java.util.List<BitmapDescriptor> customTextureList;
    private java.util.List<Integer> textureIndex;
    private boolean keepScale;
    private boolean isGeodesic;

    public PolylineOptions points(java.util.List<com.baidu.mapcom.model.LatLng> value) { this.points = value; return this; }
    public java.util.List<com.baidu.mapcom.model.LatLng> getPoints() { return points; }
    public PolylineOptions width(int value) { this.width = value; return this; }
    public int getWidth() { return width; }
    public PolylineOptions color(int value) { this.color = value; return this; }
    public int getColor() { return color; }
    public PolylineOptions colorsValues(java.util.List<Integer> value) { this.colorsValues = value; return this; }
    public java.util.List<Integer> getColorsValues() { return colorsValues; }
    public PolylineOptions dottedLine(boolean value) { this.dottedLine = value; return this; }
    public boolean getDottedLine() { return dottedLine; }
    public PolylineOptions customTexture(BitmapDescriptor value) { this.customTexture = value; return this; }
    public BitmapDescriptor getCustomTexture() { return customTexture; }
    public PolylineOptions customTextureList(java.util.List<BitmapDescriptor> value) { this.customTextureList = value; return this; }
    public java.util.List<BitmapDescriptor> getCustomTextureList() { return customTextureList; }
    public PolylineOptions textureIndex(java.util.List<Integer> value) { this.textureIndex = value; return this; }
    public java.util.List<Integer> getTextureIndex() { return textureIndex; }
    public PolylineOptions keepScale(boolean value) { this.keepScale = value; return this; }
    public boolean getKeepScale() { return keepScale; }
    public PolylineOptions isGeodesic(boolean value) { this.isGeodesic = value; return this; }
    public boolean getIsGeodesic() { return isGeodesic; }
    public PolylineOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolylineOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
