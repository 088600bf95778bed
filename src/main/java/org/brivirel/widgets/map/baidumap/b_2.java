package org.brivirel.widgets.map.baidumap;

/** The map of a quick-app page drawn by the map SDK (com.baidu.mapcom, a stand-in here). */
public class b_2 extends org.brivirel.widgets.map.d_2 {

    public b_2(org.brivirel.bridge.RunningApp hybridContext) {
        super(hybridContext, null);
    }

    public b_2(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.b_2 cardInfo) {
        super(hybridContext, cardInfo);
    }
}
