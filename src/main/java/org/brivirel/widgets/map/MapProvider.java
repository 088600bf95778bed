package org.brivirel.widgets.map;

/**
 * The map provider ("map"): createMap makes a page's map, getMapKey gives the map SDK's key for a
 * map type.
 */
public interface MapProvider {
    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext);

    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo);

    String getMapKey(String mapType);

    void b(String mapType);

    boolean a();
}
