// Stand-in for com.baidu.mapcom.map.UiSettings of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: the gesture switches of the map.
package com.baidu.mapcom.map;

public final class UiSettings {

    private boolean compass = true, zoomGestures = true, scrollGestures = true, rotateGestures = true, overlookingGestures = true;

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setOverlookingGesturesEnabled(boolean enabled) { overlookingGestures = enabled; }
    public void setAllGesturesEnabled(boolean enabled) {
        compass = zoomGestures = scrollGestures = rotateGestures = overlookingGestures = enabled;
    }
}
