package org.brivirel.widgets.map.baidumap;

/** The map of a quick-app page drawn by the map SDK (com.baidu.mapcom, a stand-in here). */
public class BaiduHybridMap extends org.brivirel.widgets.map.HybridMap {

    public BaiduHybridMap(org.brivirel.bridge.RunningApp hybridContext) {
        super(hybridContext, null);
    }

    public BaiduHybridMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo) {
        super(hybridContext, cardInfo);
    }
}
