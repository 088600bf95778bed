package org.brivirel.webviewapp.component.map;

import org.brivirel.webviewapp.bridge.WebHybridManager;

/**
 * Provide available web map implementation.
 */
public interface WebMapProvider {
    /**
     * Whether this provider has a usable web map.
     */
    boolean isAvailable();

    /**
     * register type of map to render before using
     */
    void registerMapType(String type);

    /**
     * resolve real type of map to render
     */
    String resolveMapType(String type);

    /**
     * create the web map instance
     */
    BaseMapComponent createMap(WebHybridManager hybridManager);

}
