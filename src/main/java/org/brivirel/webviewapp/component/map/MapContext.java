/*
 * Holds a component id and, when bindComponent gets a request from the web app host, resolves it
 * to the Map component on the top page; getMap returns null until that succeeds. It serves as the
 * "system.map" feature, and release drops both the component and the id.
 */
package org.brivirel.webviewapp.component.map;

import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.page.WebPageManager;

/**
 * 地图组件实例上下文<br/>
 *
 */
public class MapContext implements FeatureRegistry.Feature2 {

    private Map map;

    private String componentId;

    public MapContext(String componentId) {
        this.componentId = componentId;
    }

    public void bindComponent(Request2 request) {
        WebAppHost webAppHost = (WebAppHost) request.getHost();
        WebPageManager pageManager = webAppHost.getPageManager();
        if (pageManager != null) {
            // If the page manager is null, map keeps its previous value.
            map = (Map) pageManager.getTopPageComponent(componentId);
        } else {
            Log.d("MapContext", "bindComponent pageManager is null.");
        }
    }

    public Map getMap() {
        return map;
    }

    @Override
    public void release() {
        map = null;
        componentId = null;
    }

    @Override
    public String getName() {
        return "system.map";
    }
}
