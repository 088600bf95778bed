package org.brivirel.widgets.map;

/**
 * The map provider ("map"): createMap makes a page's map, getMapKey gives the map SDK's key for a
 * map type, reportMapSdkType reports the map SDK a page uses.
 */
public interface MapProvider {
    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext);

    org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo);

    String getMapKey(String mapType);

    void reportMapSdkType(String mapType);

    boolean isCompatModeEnabled();
}
