package org.brivirel.widgets.map;

public interface MapProvider {
    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext);

    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo);

    String getMapKey(String mapType);

    void b(String mapType);

    boolean a();
}
