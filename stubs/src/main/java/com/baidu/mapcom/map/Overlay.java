// Stand-in for com.baidu.mapcom.map.Overlay of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: an overlay added to the map; the stand-in map keeps it and draws nothing.
package com.baidu.mapcom.map;

import android.os.Bundle;

public class Overlay {

    BaiduMap map;
    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
