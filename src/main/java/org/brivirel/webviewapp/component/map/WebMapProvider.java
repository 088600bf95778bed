package org.brivirel.webviewapp.component.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * the map components of the pages that have a bridge callback attached, kept until destroyed
     */
    List<Map> REGISTERED_MAPS = new CopyOnWriteArrayList<>();

    static void register(Map map) {
        if (map != null && !REGISTERED_MAPS.contains(map)) {
            REGISTERED_MAPS.add(map);
        }
    }

    static void unregister(Map map) {
        REGISTERED_MAPS.remove(map);
    }
}
