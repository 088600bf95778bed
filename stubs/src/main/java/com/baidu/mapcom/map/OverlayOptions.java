// Stand-in for com.baidu.mapcom.map.OverlayOptions of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: what an overlay is made from.
package com.baidu.mapcom.map;

import android.os.Bundle;

public abstract class OverlayOptions {

    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    abstract Overlay newOverlay();
}
