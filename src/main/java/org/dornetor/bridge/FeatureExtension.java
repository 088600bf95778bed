/*
 * Base class for bridge extensions that carry an optional string parameter map, look up their
 * handler by name, and expose lifecycle hooks. By default these hooks do nothing, need no
 * background, and have no initial URL.
 */
package org.dornetor.bridge;

import java.util.Map;

public abstract class FeatureExtension extends ExtensionBase {
    private static int idSeed = 43210;
    private Map<String, String> params;

    /**
     * The shared counter starts at 43210 and steps by 100 before returning, so the first id is
     * 43310 and the next is 43410.
     */
    protected static int nextId() {
        idSeed += 100;
        return idSeed;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParam(String key) {
        // Returns null both when no map has been set and when the key is absent.
        return params == null ? null : params.get(key);
    }

    @Override
    public ExtensionHandler getHandler() {
        // The cast assumes whatever HandlerRegistry stores under this extension's name is an
        // ExtensionHandler.
        return (ExtensionHandler) HandlerRegistry.getHandlers().get(getName());
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onPause() {
    }

    public boolean needsBackground() {
        return false;
    }

    public String getInitialUrl() {
        return null;
    }
}
